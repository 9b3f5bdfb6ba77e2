/*
 * Renders the firing alerts as rows of a GenericListViewImpl. setData clears the list and shows
 * either one "No alerts." label or one row per alert with status, subject, rule and message.
 * generateListHeader builds a header with the same widths (150, 150, 350, 700). The observer,
 * filter, loading and reset methods of AlertListView are not declared in this class, so they come
 * from the base class.
 */
package com.peldavik.ui.webconsole.client.ui.alerts;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;

import java.util.List;

import javax.inject.Inject;

/**
 * List of the firing alerts: status, subject, rule and message.
 */
public class AlertListViewImpl extends GenericListViewImpl implements AlertListView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    @Inject
    public AlertListViewImpl(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public void setData(List<FiringRule> alerts) {
        // reset() runs before every fill, so a second call replaces the rows rather than adding to
        // them; an empty list still clears the old rows before the label is added.
        reset();
        if (alerts.isEmpty()) {
            addListWidget(new Label(MESSAGES.noAlerts()));
            return;
        }
        for (FiringRule alert : alerts) {
            // The status enum name is shown in lower case, e.g. ERROR as "error". ERROR is
            // coloured red, WARNING yellow, and any other status keeps the default colour.
            Label status = new Label(alert.determineStatus().name().toLowerCase());
            if (alert.determineStatus() == FiringRule.Status.ERROR) {
                status.getElement().getStyle().setColor(APPStyle.getCss().red());
            } else if (alert.determineStatus() == FiringRule.Status.WARNING) {
                status.getElement().getStyle().setColor(APPStyle.getCss().yellow());
            }
            Label message = new Label(alert.getUserMessage());
            // The full message is also set as the title, so it stays readable as a tooltip inside
            // the 700-wide column.
            message.setTitle(alert.getUserMessage());
            addListWidget(new EntryRow.Builder()
                    .addTableLabel(status, 150, 0, 0)
                    .addTableLabel(new Label(alert.determineSubject().name().toLowerCase()), 150, 0, 0)
                    .addTableLabel(new Label(alert.getRuleIdentifier()), 350, 0, 0)
                    .addTableLabel(message, 700, 0, 0)
                    .build());
        }
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // Status, subject and rule headers are sortable through their SortingCriteria keys; the
        // message column gets no sort state.
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.status(), 150, sortState(SORTBY_STATUS))
                .addCell(MESSAGES.subject(), 150, sortState(SORTBY_SUBJECT))
                .addCell(MESSAGES.rule(), 350, sortState(SORTBY_RULE))
                .addCell(MESSAGES.message(), 700)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing kept of the rendered list
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // alerts are not selectable
    }

    @Override
    protected String filterHelpText() {
        return AlertFilter.MESSAGES.filterHelpText();
    }

    private static HeaderSortState sortState(SortingCriteria criteria) {
        // Only the column whose key equals the key of AlertListState.DEFAULT_SORT is marked
        // active. Each column's direction comes from its own criterion, not from the current sort
        // of the list.
        return new HeaderSortState.Builder()
                .sortKey(criteria.getSortKey())
                .isActive(criteria.getSortKey().equals(AlertListState.DEFAULT_SORT.getSortKey()))
                .isAscending(criteria.isAscending())
                .build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("No alerts.")
        String noAlerts();

        @DefaultMessage("Status")
        String status();

        @DefaultMessage("Subject")
        String subject();

        @DefaultMessage("Rule")
        String rule();

        @DefaultMessage("Message")
        String message();
    }
}
