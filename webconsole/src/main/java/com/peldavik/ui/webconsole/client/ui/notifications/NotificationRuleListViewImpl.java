/*
 * Renders notification rules as a list tab. setData calls reset first, then adds either a single
 * placeholder label or one bordered, single-row table per rule. generateListHeader builds the
 * matching column header, and its widths of 400 and 450 pixels for the first two columns line up
 * with the cell widths set on each row, so a change to one must be made in both places. Selection
 * and view reset are left empty here, and the filter help text comes from the local messages.
 */
package com.peldavik.ui.webconsole.client.ui.notifications;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.monitoring.rules.NotificationRule;

import java.util.List;

import javax.inject.Inject;

/**
 * List of the notification rules: name, the alert rules that trigger them and the recipients.
 */
public class NotificationRuleListViewImpl extends GenericListViewImpl implements NotificationRuleListView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Alert rules")
        String ruleIdentifiers();

        @DefaultMessage("Recipients")
        String recipients();

        @DefaultMessage("all")
        String allRules();

        @DefaultMessage("No notification rules.")
        String noRules();

        @DefaultMessage("Shows the rules whose name, alert rules or recipients contain the text.")
        String filterHelpText();
    }

    @Inject
    public NotificationRuleListViewImpl(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public void setData(List<NotificationRule> rules) {
        // Runs before anything is added, so every call to setData starts from the state that reset
        // leaves rather than appending to earlier rows.
        reset();
        // The list must not be null, because isEmpty is called on it directly. An empty list gives
        // only the placeholder label and no rows.
        if (rules.isEmpty()) {
            addListWidget(new Label(MESSAGES.noRules()));
            return;
        }
        for (NotificationRule rule : rules) {
            FlexTableExtended row = new FlexTableExtended(0);
            // The bottom border uses the shared gray2 colour so that consecutive rows are visibly
            // separated.
            row.getElement().getStyle().setProperty("borderBottom", "1px solid " + APPStyle.getCss().gray2());
            row.setWidget(0, 0, new Label(Strings.nullToEmpty(rule.getName())));
            row.getCellFormatter().setWidth(0, 0, "400px");
            // A null or empty identifier list is shown as the "all" text. For example, identifiers
            // ["cpu", "disk"] show "cpu, disk".
            row.setWidget(0, 1, new Label(rule.getRuleIdentifiers() == null || rule.getRuleIdentifiers().isEmpty()
                    ? MESSAGES.allRules() : Joiner.on(", ").join(rule.getRuleIdentifiers())));
            row.getCellFormatter().setWidth(0, 1, "450px");
            // Null recipients give an empty label. Entries inside the list must not be null,
            // because Guava's Joiner rejects null parts.
            row.setWidget(0, 2, new Label(rule.getRecipients() == null ? ""
                    : Joiner.on(", ").join(rule.getRecipients())));
            addListWidget(row);
        }
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // The header sets a width of 450 for recipients, while the rows set no width on their
        // third cell.
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.name(), 400)
                .addCell(MESSAGES.ruleIdentifiers(), 450)
                .addCell(MESSAGES.recipients(), 450)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing is kept of the rendered list
    }

    /**
     * Left empty because the rows have no selection controls.
     */
    @Override
    protected void setAllSelected(boolean selected) {
        // rules cannot be selected
    }

    @Override
    protected String filterHelpText() {
        return MESSAGES.filterHelpText();
    }
}
