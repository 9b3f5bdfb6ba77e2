/*
 * Declares what the notification rule page needs from its view: observers for filter actions and
 * refresh requests, setting the rule list, the loading indicator, resetting the scroll and
 * clearing everything. The nested binding annotation marks where the view is injected as a widget.
 */
package com.peldavik.ui.webconsole.client.ui.notifications;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.monitoring.rules.NotificationRule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the notification rule page.
 */
public interface NotificationRuleListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface NotificationRuleListWidget {}

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    void setData(List<NotificationRule> rules);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void clearAll();
}
