/*
 * Shows a popup notification strip with the current message, an expandable history list, and a
 * separate progress strip that sums up actions still running. showMessage passes each message
 * through setMessages, which sets the current text, adds a timestamped entry to the history, trims
 * the history, colours everything by message type and then calls setButton; a timer then collapses
 * the strip after a delay that depends on the type. setProgress keeps unfinished ActionProgress
 * objects in progressMap, turns completed ones into ordinary messages, and totals the counts of
 * the entries that remain. The state shared across calls is messageType, isExpanded,
 * numberOfMessages and lastFailureTimeInMs.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedIcons;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationBar extends PopupPanel {

	/**
	 * Tracks one action over a fixed number of targets; the success and failure lists are created
	 * on the first add, so their getters return null until then.
	 */
	public static class ActionProgress {
		private String id;
		private String key;
		private int targetCount;
		private List<String> succeededTargets;
		private List<String> failedTargets;

		public ActionProgress(String key, int targetCount) {
			super();
			this.key = key;
			this.targetCount = targetCount;
			// The random id gives every instance its own identifier even when two share a key, so
			// two runs of the same action stay separate entries in progressMap.
			this.id = Tools.uuid();
		}

		public void addSuccessTarget(String target) {
			if (succeededTargets == null) {
				succeededTargets = new ArrayList<>();
			}
			succeededTargets.add(target);
		}

		public void addFailedTarget(String target) {
			if (failedTargets == null) {
				failedTargets = new ArrayList<>();
			}
			failedTargets.add(target);
		}

		public String getKey() {
			return key;
		}

		public int getTargetCount() {
			return targetCount;
		}

		public List<String> getSucceededTargets() {
			return succeededTargets;
		}

		public List<String> getFailedTargets() {
			return failedTargets;
		}

		/**
		 * Used as the progressMap key, so updating the same instance replaces its entry instead of
		 * adding a new one.
		 */
		public String getIdentifier() {
			return key + ":" + id;
		}

		/**
		 * Counts both lists, treating null as 0, and compares with targetCount; e.g. 3 targets
		 * with 2 succeeded and 1 failed gives 3 == 3, so true, and a targetCount of 0 is complete
		 * from the start.
		 */
		public boolean completed() {
			int finished = (failedTargets == null ? 0 : failedTargets.size())
			        + (succeededTargets == null ? 0 : succeededTargets.size());

			return finished == targetCount;
		}
	}

	public static interface WidgetMessages extends Messages {

		@DefaultMessage("No messages yet.")
		@Description("Message if no messages are available.")
		String noMessages();

		@DefaultMessage("{0} elapsed since last failure message.")
		@Description("Message if no messages are available.")
		String lastFailure(String time);

		@DefaultMessage("{0} in progress: {1} of {2} requests finished, {3} failed.")
		@Description("Message if no messages are available.")
		String progressSingle(String key, int targetsFinished, int targetTotal,
		        int targetsFailed);

		/**
		 * Placeholder {2} appears twice, so the total is printed in both spots; the arguments are
		 * the number of actions, succeeded, total, failed.
		 */
		@DefaultMessage("{0} actions with totally {2} targets are "
		        + "in progress: {1} of {2} finished, {3} failed.")
		@Description("Message if no messages are available.")
		String progressMultiple(int actions, int targetsFinished,
		        int targetTotal, int targetsFailed);

		@DefaultMessage("{0} completed: {1} of {2} requests finished, {3} failed.")
		@Description("Message if no messages are available.")
		String completed(String key, int targetsFinished, int targetTotal,
		        int targetsFailed);

	}

	// Resources of this popup panel
	public interface Resources extends ClientBundle {

		@Source("css/NotificationBar.css")
		Css css();

		@Source("../../mainpage/images/arrowD_red.png")
		ImageResource expandRed();

		@Source("../images/xMark_red.png")
		ImageResource closeRed();

		@Source("../../mainpage/images/arrowD_green.png")
		ImageResource expandGreen();

		@Source("../images/xMark_green.png")
		ImageResource closeGreen();

		interface Css extends CssResource {
			String popupPanel();

			String messageCell();

			String buttonCell();

			String currentMessagePanel();

			String messageListPanel();

			String currentMessage();

			String messageButton();

			String expandIcon();

			String progressBar();

			String progressIcon();
		}

	}

	public enum MessageType {
		FAILURE, STATUS;
	}

	private static final WidgetMessages MESSAGES = GWT
	        .create(WidgetMessages.class);
	private static final Resources RES = GWT.create(Resources.class);

	// Styles of this panel
	private static final Resources.Css CSS = RES.css();

	static {
		// Injected in the static block so the CSS classes exist before any instance adds their
		// names.
		CSS.ensureInjected();
	}

	// waiting time in milliseconds till the message box is hidden.
	private static final int SHOW_TIME_FAILURE_IN_MS = 200_000;
	/**
	 * Status messages collapse after 1 second, while failures stay for 200 seconds so the user has
	 * time to read them.
	 */
	private static final int SHOW_TIME_STATUS_IN_MS = 1_000;// 1 seconds;

	// Show failure message in header for 3 minutes
	private static final int FAILURE_STATUS_ACTIVITY_DURATION_IN_MS = 180_000;

	// Maximal number of messages in message area
	private static final int LIMIT_FOR_MESSAGES = 30;

	private Timer timer;
	private FlowPanel messagingPanel;
	private HorizontalPanel currentMessagePanel;
	private HorizontalPanel buttonCell;
	private FlowPanel messageListPanel;
	private Label currentMessage;
	private FlexTableExtended progressBar;
	private SimplePanel closeButton;
	private SimplePanel expandIcon;

	/**
	 * Type of the last setMessages call; showNotification reuses it to choose icon colours when
	 * only the visibility changes.
	 */
	private MessageType messageType;
	private boolean isExpanded;

	/**
	 * Stays 0 until the first non-empty failure; show uses 0 to mean that no failure has happened
	 * yet.
	 */
	private long lastFailureTimeInMs;

	/**
	 * Mirrors the history widget count as of the last setMessages call; show reads it to detect an
	 * empty history.
	 */
	private int numberOfMessages;

	private HTML progressMessage;
	/**
	 * Holds only actions that are not yet completed; completed ones are removed in setProgress.
	 */
	private Map<String, ActionProgress> progressMap = new HashMap<>();

	private Timer progressBarShowTimer;

	@Inject
	public NotificationBar() {

		addStyleName(CSS.popupPanel());

		FlowPanel panel = new FlowPanel();
		messagingPanel = new FlowPanel();
		messagingPanel.setVisible(false);
		panel.add(messagingPanel);

		currentMessagePanel = new HorizontalPanel();

		SimplePanel messageCell = new SimplePanel();
		buttonCell = new HorizontalPanel();
		messageListPanel = new FlowPanel();

		currentMessagePanel.addStyleName(CSS.currentMessagePanel());
		currentMessagePanel.addDomHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Clicking anywhere on the strip toggles between expanded and collapsed.
				show(!isExpanded);
			}
		}, ClickEvent.getType());

		messageCell.addStyleName(CSS.messageCell());
		buttonCell.addStyleName(CSS.buttonCell());

		messageListPanel.addStyleName(CSS.messageListPanel());
		messageListPanel.setVisible(false);

		currentMessage = new Label();
		currentMessage.addStyleName(CSS.currentMessage());
		messageCell.add(currentMessage);

		closeButton = new SimplePanel();
		closeButton.addDomHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Stops the click from also reaching the strip's own handler, which would toggle
				// it again right after closing.
				event.stopPropagation();
				showNotification(false);
				isExpanded = false;
				// Cancels a pending collapse so it does not run after the user has already closed
				// the strip.
				timer.cancel();
			}
		}, ClickEvent.getType());
		closeButton.addStyleName(CSS.messageButton());
		buttonCell.add(closeButton);

		expandIcon = new SimplePanel();
		expandIcon.addStyleName(CSS.expandIcon());

		currentMessagePanel.add(buttonCell);
		currentMessagePanel.add(messageCell);
		currentMessagePanel.add(expandIcon);

		messagingPanel.add(currentMessagePanel);
		messagingPanel.add(messageListPanel);

		timer = new Timer() {
			@Override
			public void run() {
				// An expanded strip stays expanded; otherwise the whole message area is hidden
				// when the delay ends.
				showNotification(isExpanded);
			}
		};

		progressBar = new FlexTableExtended(0);
		progressBar.addStyleName(CSS.progressBar());
		progressBar.setVisible(false);

		HTML closeIcon = new HTML(
		        new SafeHtmlBuilder().append(SharedIcons.CLOSE).toSafeHtml());
		closeIcon.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				progressBar.setVisible(false);
			}
		});
		progressBar.setWidget(0, 0, closeIcon);
		progressBar.getCellFormatter().setWidth(0, 0, "32px");

		HTML spinnerIcon = new HTML(new SafeHtmlBuilder()
		        .append(SharedIcons.SPINNER).toSafeHtml());
		progressBar.setWidget(0, 1, spinnerIcon);
		spinnerIcon.addStyleName(CSS.progressIcon());
		progressBar.setWidget(0, 1, spinnerIcon);
		progressBar.getCellFormatter().setWidth(0, 1, "53px");

		progressMessage = new HTML();
		progressMessage.addStyleName(APPStyle.getCss().label14_16_M());
		progressBar.setWidget(0, 2, progressMessage);
		progressBar.getCellFormatter().setHorizontalAlignment(0, 1,
		        HasHorizontalAlignment.ALIGN_LEFT);
		panel.add(progressBar);

		// Shows the progress strip only 1 second after scheduling, so actions that complete sooner
		// never make it flash.
		progressBarShowTimer = new Timer() {
			@Override
			public void run() {
				progressBar.setVisible(true);
			}
		};

		setWidget(panel);
		hide();

	}

	/**
	 * Makes the strip visible, records the message and restarts the collapse timer; cancelling
	 * first means only the delay for the newest message applies.
	 */
	public void showMessage(String message, MessageType messageType) {

		messagingPanel.setVisible(true);

		setMessages(message, messageType, true);

		timer.cancel();
		timer.schedule(
		        messageType == MessageType.FAILURE ? SHOW_TIME_FAILURE_IN_MS
		                : SHOW_TIME_STATUS_IN_MS);
	}

	public void setProgress(ActionProgress progress) {

		// A completed action becomes a normal message and leaves the map; the lists are created
		// only on add, so a non-null failed list means at least one failure and selects FAILURE.
		if (progress.completed()) {
			showMessage(MESSAGES.completed(progress.getKey(),
			        progress.getSucceededTargets() == null ? 0
			                : progress.getSucceededTargets().size(),
			        progress.getTargetCount(),
			        progress.getFailedTargets() == null ? 0
			                : progress.getFailedTargets().size()),
			        progress.getFailedTargets() == null ? MessageType.STATUS
			                : MessageType.FAILURE);
			progressMap.remove(progress.getIdentifier());
		} else {
			progressMap.put(progress.getIdentifier(), progress);
		}

		// With nothing left running, the bar is hidden and any pending show is cancelled, so it
		// cannot pop up after the work has ended.
		if (progressMap.isEmpty()) {
			progressBar.setVisible(false);
			progressBarShowTimer.cancel();
			return;
		}

		// Scheduled only when not already pending, so a stream of updates does not keep delaying
		// the bar.
		if (!progressBarShowTimer.isRunning()) {
			progressBarShowTimer.schedule(1000);
		}

		List<String> keys = new ArrayList<>();

		int targetTotal = 0;
		int succeededTotal = 0;
		int failedTotal = 0;

		// Totals cover every remaining entry; e.g. A with 3 targets, 1 succeeded, and B with 2
		// targets, 1 failed, give progressMultiple(2, 1, 5, 1), where the "finished" argument is
		// the number of successes only.
		for (ActionProgress progr : progressMap.values()) {
			keys.add(progr.getKey());
			targetTotal += progr.getTargetCount();
			succeededTotal += progr.getSucceededTargets() == null ? 0
			        : progr.getSucceededTargets().size();
			failedTotal += progr.getFailedTargets() == null ? 0
			        : progr.getFailedTargets().size();
		}

		// Counts entries, not distinct keys, so two running entries with the same key still use
		// the multiple-actions text.
		if (keys.size() == 1) {
			progressMessage.setHTML(MESSAGES.progressSingle(keys.get(0),
			        succeededTotal, targetTotal, failedTotal));
		} else {
			progressMessage.setHTML(MESSAGES.progressMultiple(keys.size(),
			        succeededTotal, targetTotal, failedTotal));
		}
	}

	public void hideProgress() {
		progressBar.setVisible(false);
	}

	/**
	 * Toggles the strip manually. When expanding with an empty history it shows the no-messages
	 * text without adding it to the list. Otherwise it shows how long ago the last failure was, if
	 * that was more than 3 minutes ago, or else clears the text and keeps the current type. The
	 * timer is cancelled so this manual choice is not undone.
	 */
	public void show(boolean expand) {

		if (expand && numberOfMessages == 0) {
			setMessages(MESSAGES.noMessages(), MessageType.STATUS, false);
		} else {
			// E.g. a failure 200000 ms ago is more than 180000, so it shows the elapsed time as a
			// status; one 60000 ms ago just clears the current text.
			long millis = System.currentTimeMillis() - lastFailureTimeInMs;
			if (lastFailureTimeInMs != 0
			        && millis > FAILURE_STATUS_ACTIVITY_DURATION_IN_MS) {
				setMessages(MESSAGES.lastFailure(
				        Tools.formatMilliseconds2(millis)), MessageType.STATUS,
				        false);
			} else {
				setMessages("", messageType, false);
			}
		}
		showNotification(expand);
		isExpanded = expand;
		timer.cancel();
	}

	public void hideMessage() {
		showNotification(false);
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Set the main message and adds current message to message list.
	 * 
	 * @param message
	 * @param status
	 * @param addToList
	 *            <code>true</code> if message should be added to list of
	 *            messages.
	 */
	private void setMessages(String message, MessageType status,
	        boolean addToList) {

		messageType = status;
		currentMessage.setText(message);

		long currentTimeInMilliseconds = System.currentTimeMillis();
		String currentDate = Tools.formatToDateMedium(
		        currentTimeInMilliseconds);
		// The label is built even when it is not added, so the colouring below still runs on it.
		Label label = new Label("[" + currentDate + "] - " + message);

		if (addToList) {
			messageListPanel.insert(label, 0);
		}

		// The history grows by at most one per call, so removing the last (oldest) entry once is
		// enough; e.g. 31 entries lose index 30, and numberOfMessages keeps the count from before
		// the removal.
		numberOfMessages = messageListPanel.getWidgetCount();
		if (numberOfMessages > LIMIT_FOR_MESSAGES) {
			messageListPanel.remove(numberOfMessages - 1);
		}

		switch (status) {
			case FAILURE:

				// show passes an empty text while keeping the type, so this check stops such calls
				// from resetting the failure timestamp.
				if (!Strings.isNullOrEmpty(message)) {
					lastFailureTimeInMs = currentTimeInMilliseconds;
				}
				currentMessagePanel.getElement().getStyle()
				        .setBackgroundColor(APPStyle.getCss().red());
				buttonCell.getElement().getStyle()
				        .setBackgroundColor(APPStyle.getCss().red());
				label.getElement().getStyle().setColor(APPStyle.getCss().red());
				messageListPanel.getElement().getStyle()
				        .setBorderColor(APPStyle.getCss().red());
				break;

			case STATUS:

				currentMessagePanel.getElement().getStyle()
				        .setBackgroundColor(APPStyle.getCss().green());
				buttonCell.getElement().getStyle()
				        .setBackgroundColor(APPStyle.getCss().green());
				label.getElement().getStyle()
				        .setColor(APPStyle.getCss().green());
				messageListPanel.getElement().getStyle()
				        .setBorderColor(APPStyle.getCss().green());
				break;
			default:
				throw new IllegalStateException(
				        "Unknown message type " + status);
		}
		// Passes the current isExpanded, so the expand icon matches the state from before any
		// visibility change that follows.
		setButton(status, isExpanded);
	}

	/**
	 * Rebuilds both icons for the type: the expand arrow only while collapsed, the close mark
	 * every time.
	 */
	private void setButton(MessageType messageType, boolean expand) {

		closeButton.clear();
		expandIcon.clear();

		switch (messageType) {
			case FAILURE:
				if (!expand) {
					expandIcon.add(new Image(RES.expandRed()));
				}
				closeButton.add(new Image(RES.closeRed()));
				break;

			case STATUS:
				if (!expand) {
					expandIcon.add(new Image(RES.expandGreen()));
				}
				closeButton.add(new Image(RES.closeGreen()));

				break;
			default:
				throw new IllegalStateException(
				        "Unknown message type " + messageType);
		}
	}

	/**
	 * Shows or hides the message area and updates the buttons.
	 * 
	 * @param expand
	 *            <code>true</code> to expand the message area.
	 */
	private void showNotification(boolean expand) {
		// Hiding messagingPanel hides the current message as well as the list, so collapsing
		// removes the whole strip from view.
		messagingPanel.setVisible(expand);
		messageListPanel.setVisible(expand);
		setButton(messageType, expand);
	}
}
