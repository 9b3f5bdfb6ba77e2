package com.peldavik.ui.webconsole.client.ui.rules;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the alert rule page.
 */
public interface RuleListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface RuleListWidget {}

    /**
     * Observers get a rule with changed parameter values.
     */
    HandlerRegistration addUpdateRuleObserver(Observer<AlertRule> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    /**
     * @param editable whether parameter values can be changed
     */
    void setData(List<AlertRule> rules, boolean editable);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void clearAll();
}
