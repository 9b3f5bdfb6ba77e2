package com.peldavik.ui.webconsole.client.ui.quotas;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the quota list page.
 */
public interface QuotaListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface QuotaListWidget {}

    SortingCriteria SORTBY_TARGET = new SortingCriteria("n", true);
    SortingCriteria SORTBY_TYPE = new SortingCriteria("t", true);

    /**
     * Observers get the quota saved in the edit dialog.
     */
    HandlerRegistration addSaveQuotaObserver(Observer<Quota> observer);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    /**
     * Observers get, as the user types, the filter box's text up to the caret (PROMPT_QUERY).
     */
    HandlerRegistration addFilterPromptObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    /**
     * @param quotas the quotas to show, sorted
     * @param volumes the volumes, for the edit dialog of a volume quota
     */
    void setData(List<Quota> quotas, List<VolumeDescriptor> volumes);

    /**
     * Shows why the filter query can't be applied, in place of the list.
     */
    void showFilterError(String message);

    /**
     * Shows below the filter box what may be typed at the caret, or why the text is wrong there.
     */
    void showFilterPrompt(String prompt);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void clearAll();

    /**
     * The name of the quota's entity: the volume or tenant name where known, else its identifier.
     */
    static String getTargetName(ConsumingEntity entity, VolumeResolver volumeResolver,
            TenantResolver tenantResolver) {
        String name = null;
        if (entity.getEntityType() == ConsumingEntity.Type.VOLUME) {
            name = volumeResolver.getVolumeName(entity.getIdentifier());
        } else if (entity.getEntityType() == ConsumingEntity.Type.TENANT) {
            name = tenantResolver.getTenantName(entity.getIdentifier());
        }
        return name == null ? entity.getIdentifier() : name;
    }
}
