/*
 * Renders audit events as a read-only table of fixed-width rows under a sortable header. setData
 * clears the list through reset and then adds either one empty-state label or one row per event.
 * generateListHeader supplies the header, whose column widths (200, 150, 150, 300, 200, 400) must
 * line up with the widths used for each row. Only the time, user and subject type columns get a
 * sort state, and time starts as the active one. Rows hold no selection or per-row state, so the
 * reset and select-all hooks do nothing.
 */
package com.peldavik.ui.webconsole.client.ui.auditlog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;

import java.util.List;

import javax.inject.Inject;

/**
 * List of the audit events: time, user, subject, action and comment.
 */
public class AuditLogListViewImpl extends GenericListViewImpl implements AuditLogListView {

    /**
     * GWT.create binds the message interface below to its generated implementation, so each
     * message returns its localized text or the default.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    @Inject
    public AuditLogListViewImpl(EventBus eventBus) {
        super(eventBus);
    }

    @Override
    public void setData(List<AuditEvent> events) {
        // Clearing first means a second call replaces the rows instead of appending to them.
        reset();
        // An empty list shows a single label and no rows; a null list would fail here.
        if (events.isEmpty()) {
            addListWidget(new Label(MESSAGES.noEvents()));
            return;
        }
        for (AuditEvent event : events) {
            // The comment column is 400 pixels wide, so the full text is also set as the label's
            // title, which browsers show as a tooltip when the text is cut off.
            Label comment = new Label(event.getComment());
            comment.setTitle(event.getComment());
            // Each cell width here matches the header cell at the same position, and changing one
            // without the other misaligns the columns. A null subject type becomes an empty cell;
            // otherwise the enum name is lower-cased, so a constant named FOO_BAR shows as
            // "foo_bar".
            addListWidget(new EntryRow.Builder()
                    .addTableLabel(new Label(Tools.formatToDateMedium(event.getTimestampInMs())), 200, 0, 0)
                    .addTableLabel(new Label(event.getUsername()), 150, 0, 0)
                    .addTableLabel(new Label(event.getSubjectType() == null ? ""
                            : event.getSubjectType().name().toLowerCase()), 150, 0, 0)
                    .addTableLabel(new Label(event.getSubjectId()), 300, 0, 0)
                    .addTableLabel(new Label(event.getAction()), 200, 0, 0)
                    .addTableLabel(comment, 400, 0, 0)
                    .build());
        }
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // The subject ID, action and comment cells have no sort state, so only the first three
        // columns offer sorting.
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.time(), 200, sortState(SORTBY_TIME))
                .addCell(MESSAGES.user(), 150, sortState(SORTBY_USER))
                .addCell(MESSAGES.subjectType(), 150, sortState(SORTBY_SUBJECT))
                .addCell(MESSAGES.subjectId(), 300)
                .addCell(MESSAGES.action(), 200)
                .addCell(MESSAGES.comment(), 400)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing kept of the rendered list
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // events are not selectable
    }

    @Override
    protected String filterHelpText() {
        return AuditLogFilter.MESSAGES.filterHelpText();
    }

    /**
     * Builds a header sort state from the criterion's key and direction. The identity check marks
     * only SORTBY_TIME as active, so a fresh view shows the time column as the current sort.
     */
    private static HeaderSortState sortState(SortingCriteria criteria) {
        return new HeaderSortState.Builder()
                .sortKey(criteria.getSortKey())
                .isActive(criteria == SORTBY_TIME)
                .isAscending(criteria.isAscending())
                .build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("No audit events.")
        String noEvents();

        @DefaultMessage("Time")
        String time();

        @DefaultMessage("User")
        String user();

        @DefaultMessage("Subject type")
        String subjectType();

        @DefaultMessage("Subject ID")
        String subjectId();

        @DefaultMessage("Action")
        String action();

        @DefaultMessage("Comment")
        String comment();
    }
}
