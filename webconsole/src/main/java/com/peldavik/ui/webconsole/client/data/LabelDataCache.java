/*
 * Keeps the newest cached label list indexed by entity id and answers label queries for tenants
 * and volumes from that index. The base cache calls onDataUpdated when it accepts a newer result,
 * and that call rebuilds the index. Queries read only the index, so they find no labels before the
 * first answer.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the labels of tenants and volumes.
 */
@Singleton
public class LabelDataCache extends AbstractDataModel<GetLabelsRequest, List<Label>>
        implements LabelResolver {

    private final XssuiServiceAsync rpcService;
    private final Map<String, List<Label>> labelsByEntityId = new HashMap<>();

    @Inject
    public LabelDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(GetLabelsRequest request, AsyncCallback<List<Label>> callback) {
        rpcService.getLabels(request, callback);
    }

    @Override
    protected void onDataUpdated(List<Label> data) {
        // Cleared first so that labels of entities missing from the new list do not linger; the
        // labels of one entity keep their list order.
        labelsByEntityId.clear();
        for (Label label : data) {
            List<Label> labels = labelsByEntityId.get(label.getEntityId());
            if (labels == null) {
                labels = new ArrayList<>();
                labelsByEntityId.put(label.getEntityId(), labels);
            }
            labels.add(label);
        }
    }

    @Override
    public boolean labelsForEntityContainsName(String entityId, String lowerCaseText, boolean partialMatch) {
        for (Label label : getLabelsByEntityId(entityId)) {
            // Only the label name is lowercased, so the caller must pass lowercase text: "Prod-EU"
            // matches "prod" partially and "prod-eu" exactly, but never "Prod".
            String name = label.getName().toLowerCase();
            if (partialMatch ? name.contains(lowerCaseText) : name.equals(lowerCaseText)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<Label> getLabelsByEntityId(String entityId) {
        List<Label> labels = labelsByEntityId.get(entityId);
        // Returns the stored list itself, or an empty list for an unknown entity, which makes the
        // name check above return false.
        return labels == null ? Collections.<Label>emptyList() : labels;
    }

    @Override
    public Collection<String> getVolumeLabelNames() {
        return getLabelNames(Label.EntityType.VOLUME);
    }

    @Override
    public Collection<String> getTenantLabelNames() {
        return getLabelNames(Label.EntityType.TENANT);
    }

    private Collection<String> getLabelNames(Label.EntityType entityType) {
        // Scans every entity and keeps the sorted, distinct names of labels of the requested type.
        Collection<String> names = new TreeSet<>();
        for (List<Label> labels : labelsByEntityId.values()) {
            for (Label label : labels) {
                if (label.getEntityType() == entityType) {
                    names.add(label.getName());
                }
            }
        }
        return names;
    }
}
