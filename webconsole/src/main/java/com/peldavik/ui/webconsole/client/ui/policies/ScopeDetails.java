/*
 * Lists the volumes and tenants of a scope in two detail cells. Each entry is shown by its id or,
 * when the id is null, as a label text. A null scope, or a side with no entries, adds no cell, and
 * hasDetails turns true as soon as any cell is added.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell.CellStyle;
import com.peldavik.ui.webconsole.shared.policies.PolicyScope;
import com.peldavik.ui.webconsole.shared.policies.TenantScope;
import com.peldavik.ui.webconsole.shared.policies.VolumeScope;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The volumes and tenants a rule applies to, by id or by label.
 */
public class ScopeDetails extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Volumes")
        String volumes();

        @DefaultMessage("Tenants")
        String tenants();

        @DefaultMessage("label {0}")
        String label(String name);
    }

    private boolean hasDetails;

    public ScopeDetails(@Nullable PolicyScope scope) {
        FlowPanel panel = new FlowPanel();
        // A null scope leaves an empty panel with hasDetails false.
        if (scope != null) {
            List<String> volumes = new ArrayList<>();
            if (scope.getVolumes() != null) {
                for (VolumeScope volume : scope.getVolumes()) {
                    // Example: a volume with a null uuid and the label name "gold" is shown as
                    // "label gold".
                    volumes.add(volume.getUuid() != null ? volume.getUuid()
                            : MESSAGES.label(volume.getLabelName()));
                }
            }
            List<String> tenants = new ArrayList<>();
            if (scope.getTenants() != null) {
                for (TenantScope tenant : scope.getTenants()) {
                    tenants.add(tenant.getTenantId() != null ? tenant.getTenantId()
                            : MESSAGES.label(tenant.getLabelName()));
                }
            }
            // The volumes cell is always added before the tenants cell.
            addCell(panel, MESSAGES.volumes(), volumes);
            addCell(panel, MESSAGES.tenants(), tenants);
        }
        initWidget(panel);
    }

    public boolean hasDetails() {
        return hasDetails;
    }

    private void addCell(FlowPanel panel, String title, List<String> entries) {
        if (!entries.isEmpty()) {
            // Entries are joined with ", ". The width of 1138 matches PolicyDetails.
            panel.add(new DetailsCell(CellStyle.PLAIN, title, new Label(Joiner.on(", ").join(entries)), 1138));
            hasDetails = true;
        }
    }
}
