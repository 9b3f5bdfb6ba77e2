package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.auditlog.AuditLogFilter;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;

/**
 * Class:<i> Widget/Container for latest audit log events</i><br>
 * <br>
 * Description: <br>
 * A container having a label showing latest log events and a automatically
 * created {@link ClickHandler} on the title {@link HTML} <br>
 * 
 */
public class LatestAuditLogCell extends FlexTableExtended {

	private static final WidgetMessages MESSAGES = GWT
	        .create(WidgetMessages.class);

	private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable
	        .createObservable();

	private Label latestLogEvent;
	private HTML latestLogEventTitleHtml;
	private DetailsCell cell;
	private HandlerRegistration clickHandler;
	private AuditEvent.SubjectType currentSubjectType;
	private String currentSubjectId;
	private boolean titleSet;

	public LatestAuditLogCell(int cellWidth) {
		this(cellWidth, DetailsCell.CellStyle.PLAIN);
	}

	public LatestAuditLogCell(int cellWidth, DetailsCell.CellStyle cellStyle) {
		setCellPadding(0);
		setCellSpacing(0);

		// The em dash is a placeholder until setLatestLogEvent supplies text.
		latestLogEvent = new Label("\u2014");
		latestLogEventTitleHtml = new HTML(MESSAGES.latestLogEvent());
		cell = new DetailsCell(cellStyle, latestLogEventTitleHtml,
		        latestLogEvent, cellWidth);

		setWidget(0, 0, cell);
	}

	/**
	 * Register a handler to handle the call to go to target of this widget
	 */
	public HandlerRegistration addGoToTargetObserver(
	        Observer<GoToTargetObserver.Target> goToTargetObserver) {
		return goToTargetObservable.registerObserver(goToTargetObserver);
	}

	/**
	 * Sets the latest log event showing in the label of the container
	 * 
	 * @param text
	 */
	public void setLatestLogEvent(String text) {
		latestLogEvent.setText(text);
	}

	/**
	 * Sets the latest log event title showing in the html of the container.
	 * Additional handles the click event to go to target in audit log page
	 * 
	 * @param subjectType
	 * @param id
	 */
	public void setLatestLogEventTitleHtml(final AuditEvent.SubjectType subjectType,
	        final String id) {

		// The title is rebuilt on every call. The localized prefix is escaped, and the link markup
		// is added as a constant whose color comes from the app stylesheet.
		latestLogEventTitleHtml.setHTML(new SafeHtmlBuilder()
		        .appendEscaped(MESSAGES.latestLogEventWithId())
		        .appendHtmlConstant(
		                "&nbsp" + " (<a style='cursor:pointer; color:"
		                        + APPStyle.getCss().primaryActionColor() + ";'>"
		                        + "show history" + "</a>)")
		        .toSafeHtml());

		// The handler is registered only while clickHandler is null. It reads the subjectType
		// and id of the latest call, so a click leads to the subject currently shown.
		currentSubjectType = subjectType;
		currentSubjectId = id;
		titleSet = true;
		if (clickHandler == null) {

			clickHandler = latestLogEventTitleHtml
			        .addClickHandler(new ClickHandler() {

				        @Override
				        public void onClick(ClickEvent event) {
					        // The anchor has no href, so this only stops any default browser
					        // action for the click.
					        event.preventDefault();
					        AuditLogFilter filter = new AuditLogFilter();
					        // subjectType must not be null here. A null value fails on click, not
					        // when this method is called.
					        filter.setSubjectType(currentSubjectType.name());
					        filter.setSubjectId(currentSubjectId);

					        // Observers receive an AUDIT_LOG target whose location is the filter
					        // encoded by AuditLogFilter.parseToUrl.
					        goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
					                GoToTargetObserver.TargetType.AUDIT_LOG, AuditLogFilter
					                        .parseToUrl(filter)));
				        }
			        });
		}

	}

	/**
	 * Change width of only this table cell
	 * 
	 * @param cellWidth
	 */
	public void setCellWidth(int cellWidth) {
		cell.setWidthInPx(cellWidth);
	}

	/**
	 * Restore click handler after re-attach
	 */
	@Override
	protected void onAttach() {
		super.onAttach();

		if (titleSet && clickHandler == null) {
			setLatestLogEventTitleHtml(currentSubjectType, currentSubjectId);
		}
	}

	/**
	 * Clean up click handler
	 */
	@Override
	protected void onDetach() {
		super.onDetach();

		// Null when setLatestLogEventTitleHtml was never called, so no handler exists.
		if (clickHandler != null) {
			clickHandler.removeHandler();
			clickHandler = null;
		}
	}

	/**
	 * Both keys default to the same text. One is used for the initial title, the other once a
	 * subject is set.
	 */
	public static interface WidgetMessages extends Messages {
		@DefaultMessage("Latest audit log message")
		@Description("Default message")
		String latestLogEvent();

		@DefaultMessage("Latest audit log message")
		@Description("Title")
		String latestLogEventWithId();

	}

}
