/*
 * Renders each alert rule as a small table: a first row with identifier, lower-cased severity and
 * description, then one row per parameter. Byte parameters get a RuleBytesParameter input and the
 * rest a text label; when the list is editable and a rule has at least one input, a save link
 * builds a rule from the entered values and notifies the observers added through
 * addUpdateRuleObserver. setData rebuilds the whole list on each call.
 */
package com.peldavik.ui.webconsole.client.ui.rules;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * List of the alert rules: identifier, severity, description and parameters. A byte-size
 * parameter is edited with a RuleBytesParameter and saved with its rule; other parameters are
 * shown as text.
 */
public class RuleListViewImpl extends GenericListViewImpl implements RuleListView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Rule")
        String rule();

        @DefaultMessage("Severity")
        String severity();

        @DefaultMessage("Description")
        String description();

        @DefaultMessage("No rules.")
        String noRules();

        @DefaultMessage("Shows the rules whose identifier or description contains the text.")
        String filterHelpText();
    }

    /**
     * Notified with a newly built rule on each click of a save link.
     */
    private final Observable<AlertRule> updateRuleObservable = Observable.createObservable();

    @Inject
    public RuleListViewImpl(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public HandlerRegistration addUpdateRuleObserver(Observer<AlertRule> observer) {
        return updateRuleObservable.registerObserver(observer);
    }

    @Override
    public void setData(List<AlertRule> rules, boolean editable) {
        reset();
        if (rules.isEmpty()) {
            addListWidget(new Label(MESSAGES.noRules()));
            return;
        }
        for (AlertRule rule : rules) {
            addListWidget(createEntry(rule, editable));
        }
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // Widths 400 and 150 match the first two cell widths set in createEntry; the description
        // column gets no cell width there.
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.rule(), 400)
                .addCell(MESSAGES.severity(), 150)
                .addCell(MESSAGES.description(), 700)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing is kept of the rendered list
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // rules cannot be selected
    }

    @Override
    protected String filterHelpText() {
        return MESSAGES.filterHelpText();
    }

    private Widget createEntry(final AlertRule rule, boolean editable) {
        FlexTableExtended table = new FlexTableExtended(0);
        // The bottom border separates one rule's table from the next.
        table.getElement().getStyle().setProperty("borderBottom", "1px solid " + APPStyle.getCss().gray2());
        table.setWidget(0, 0, new Label(rule.getRuleIdentifier()));
        table.getCellFormatter().setWidth(0, 0, "400px");
        table.setWidget(0, 1, new Label(rule.getSeverity() == null ? "" : rule.getSeverity().name().toLowerCase()));
        table.getCellFormatter().setWidth(0, 1, "150px");
        table.setWidget(0, 2, new Label(Strings.nullToEmpty(rule.getDescription())));
        // A rule without parameters gets only the first row and no save link.
        if (rule.getParameters() == null) {
            return table;
        }
        // Parallel to rule.getParameters(): entry i is the input of parameter i, or null for a
        // parameter shown as text; withValues relies on this index match.
        final List<RuleParameter> inputs = new ArrayList<>();
        boolean hasInput = false;
        // Row 0 holds the rule itself, so parameters start at row 1, names in column 0 and values
        // in column 2 under the description.
        int row = 1;
        for (AlertRule.Parameter parameter : rule.getParameters()) {
            table.setWidget(row, 0, new Label(parameter.getName()));
            if (parameter.getType() == AlertRule.Parameter.Type.BYTES) {
                RuleBytesParameter input = new RuleBytesParameter();
                input.setValue(parameter.getValue());
                // A read-only list shows the value in a disabled input.
                input.setEnabled(editable);
                inputs.add(input);
                hasInput = true;
                table.setWidget(row, 2, input);
            } else {
                inputs.add(null);
                table.setWidget(row, 2, new Label(Strings.nullToEmpty(parameter.getValue())));
            }
            row++;
        }
        // The save link goes in the row after the last parameter, e.g. two parameters fill rows 1
        // and 2 and the link lands in row 3. Without a byte parameter there is nothing to save, so
        // no link.
        if (editable && hasInput) {
            Label save = new Label(SharedMessages.MESSAGES.save());
            save.addStyleName(APPStyle.getCss().clickableLabel());
            save.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Values are read from the inputs at click time, so each click sends what is
                    // currently entered.
                    updateRuleObservable.notifyObservers(withValues(rule, inputs));
                }
            });
            table.setWidget(row, 2, save);
        }
        return table;
    }

    /**
     * @return the rule with the values of the inputs (null: the parameter keeps its value)
     */
    private static AlertRule withValues(AlertRule rule, List<RuleParameter> inputs) {
        List<AlertRule.Parameter> parameters = new ArrayList<>();
        // Walks the parameters by index; the click handler that leads here exists only when
        // getParameters() was non-null.
        for (int i = 0; i < rule.getParameters().size(); i++) {
            AlertRule.Parameter parameter = rule.getParameters().get(i);
            RuleParameter input = inputs.get(i);
            // A replaced parameter keeps its name and type and takes the input's string value.
            parameters.add(input == null ? parameter : new AlertRule.Parameter(parameter.getName(),
                    parameter.getType(), input.getValueAsString()));
        }
        // Only identifier, description, severity and parameters are carried into the new rule.
        return new AlertRule.Builder().ruleIdentifier(rule.getRuleIdentifier())
                .description(rule.getDescription()).severity(rule.getSeverity())
                .parameters(parameters).build();
    }
}
