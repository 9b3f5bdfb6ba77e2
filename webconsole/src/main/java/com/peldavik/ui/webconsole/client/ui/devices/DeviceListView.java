package com.peldavik.ui.webconsole.client.ui.devices;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor.DeviceGroupType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the device list page.
 */
public interface DeviceListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface DeviceListWidget {}

    SortingCriteria SORTBY_ID = new SortingCriteria("id", true);
    SortingCriteria SORTBY_HOSTNAME = new SortingCriteria("h", true);
    SortingCriteria SORTBY_USAGE = new SortingCriteria("u", false);

    HandlerRegistration addGroupBy(Observer<String> observer);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    /**
     * Observers get, as the user types, the filter box's text up to the caret (PROMPT_QUERY).
     */
    HandlerRegistration addFilterPromptObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    /**
     * @param devices sorted, and by group first when grouped
     * @param groupBy a DeviceGroupType name
     */
    void setData(List<DeviceDescriptor> devices, String groupBy);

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
     * The group of the device: its hostname (SERVER), its status (STATUS) or "" (NONE).
     */
    static String groupIdOf(DeviceDescriptor device, DeviceGroupType groupType) {
        if (groupType == DeviceGroupType.SERVER) {
            return String.valueOf(device.getHostname());
        } else if (groupType == DeviceGroupType.STATUS) {
            return String.valueOf(device.getStatus());
        }
        return "";
    }
}
