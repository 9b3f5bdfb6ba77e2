/*
 * Combines a redundancy selector with replication and erasure-coding detail editors in one
 * vertical panel, and shows or hides the two detail editors according to the selected redundancy
 * and the user's erasure-coding feature access. setData loads all three policies and hides any
 * detail editor whose policy is null. It then compares the redundancy implied by which detail
 * policies exist with the configured one and shows a warning when they differ. The warning holds a
 * link found by id in a deferred command; clicking it switches the selector to the implied
 * redundancy. Every other method dereferences the child widgets that createPolicyWidget creates,
 * so that method must run first.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.Style.Visibility;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.policies.EcRedundancyDetailsPolicy;
import com.peldavik.ui.webconsole.shared.policies.FileRedundancyPolicy;
import com.peldavik.ui.webconsole.shared.policies.FileRedundancyPolicy.Redundancy;
import com.peldavik.ui.webconsole.shared.policies.ReplicationRedundancyDetailsPolicy;

public class FileRedundancyGroupedWidget extends PolicyWidget {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Fed only by the redundancy selector's remove observer, so observers registered here hear the
     * selector's remove clicks.
     */
    private final Observable<Void> removeOrAddEntryObservable = Observable
            .<Void> createObservable();

    private FileRedundancyPolicyWidget redundancyWidget;
    private ReplicationRedundancyDetailsPolicyWidget replicationWidget;
    private EcRedundancyDetailsPolicyWidget ecWidget;
    private HTML warningMessage;
    private Label warningLink;
    /**
     * Detail policies from the last setData call, kept so that updateRedundancyDetails can call
     * setData again with them when the selection becomes null.
     */
    private ReplicationRedundancyDetailsPolicy replicationRedundancyDetails;
    private EcRedundancyDetailsPolicy ecRedundancyDetails;

    public FileRedundancyGroupedWidget(PolicyWidgetStyle style, UserPrivileges userPrivileges) {
        super(style, userPrivileges);
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return removeOrAddEntryObservable.registerObserver(observer);
    }

    @Override
    public void setDefaults() {
        // Resets all three child editors, then re-derives editor visibility from the default
        // redundancy; that call also clears any warning left from earlier data.
        redundancyWidget.setDefaults();
        replicationWidget.setDefaults();
        ecWidget.setDefaults();
        updateRedundancyDetails(redundancyWidget.getPolicy().getRedundancy());
    }

    /**
     * A null redundancyPolicy marks the selector undefined and suppresses the warning, and a null
     * detail policy hides its editor; the erasure-coding editor is also hidden without
     * FEATURE_ERASURE_CODING access.
     */
    public void setData(FileRedundancyPolicy redundancyPolicy,
            ReplicationRedundancyDetailsPolicy replicationRedundancyDetails,
            EcRedundancyDetailsPolicy ecRedundancyDetails) {

        this.replicationRedundancyDetails = replicationRedundancyDetails;
        this.ecRedundancyDetails = ecRedundancyDetails;

        if (redundancyPolicy != null) {
            redundancyWidget.setData(redundancyPolicy);
        } else {
            redundancyWidget.setUndefined(true);
        }
        if (replicationRedundancyDetails != null) {
            replicationWidget.setData(replicationRedundancyDetails);
            replicationWidget.setVisible(true);
        } else {
            replicationWidget.setVisible(false);
        }
        if (ecRedundancyDetails != null
                && userPrivileges.hasAccessToFeature(UiFeature.FEATURE_ERASURE_CODING)) {
            ecWidget.setData(ecRedundancyDetails);
            ecWidget.setVisible(true);
        } else {
            ecWidget.setVisible(false);
        }

        // Clearing first makes sure a warning and link from an earlier call don't survive when the
        // new data matches.
        clearWarningMessage();
        // For example, with both detail policies present the implied value is
        // AUTO_WRITE_SEQUENTIAL, so a configured REPLICATION redundancy produces the
        // automatic-redundancy warning.
        final Redundancy effectiveRedundancy = determineEffectiveRedundancy(
                replicationRedundancyDetails, ecRedundancyDetails);
        if (redundancyPolicy != null) {
            setWarningMessage(effectiveRedundancy, redundancyPolicy.getRedundancy());
        }
    }

    public FileRedundancyPolicy getRedundancyPolicy() {
        return redundancyWidget.getPolicy();
    }

    /**
     * A hidden editor still holds its data, but it reports null so that its values are not saved.
     */
    public ReplicationRedundancyDetailsPolicy getReplicationPolicy() {
        if (replicationWidget.isVisible()) {
            return replicationWidget.getPolicy();
        }
        return null;
    }

    /**
     * The feature check is repeated here, so the erasure-coding policy is returned only to users
     * who have that feature.
     */
    public EcRedundancyDetailsPolicy getEcPolicy() {
        if (ecWidget.isVisible() && userPrivileges.hasAccessToFeature(UiFeature.FEATURE_ERASURE_CODING)) {
            return ecWidget.getPolicy();
        }
        return null;
    }

    @Override
    public void showOperator(boolean show) {
    }

    @Override
    public void setOperatorValue(String operatorValue) {
    }

    @Override
    protected Widget createPolicyWidget(PolicyWidgetStyle style) {
        FlowPanel flowPanel = new FlowPanel();

        // Selection changes re-run the visibility rules immediately, so the detail editors follow
        // the selector without a new setData call.
        redundancyWidget =
                new FileRedundancyPolicyWidget(PolicyWidgetStyle.BLOCK, userPrivileges);
        redundancyWidget.addSelectRedundancyObserver(new Observer<Redundancy>() {
            @Override
            public void update(Redundancy newRedundancy) {
                updateRedundancyDetails(newRedundancy);
            }
        });
        redundancyWidget.addRemoveClickObserver(new Observer<Void>() {
            @Override
            public void update(Void object) {
                removeOrAddEntryObservable.notifyObservers(null);
            }
        });
        // APPStyle is fully qualified here even though it is imported; both names refer to the
        // same class.
        redundancyWidget.getElement().getStyle().setMarginBottom(5, Unit.PX);
        redundancyWidget.setStyleName(com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle
                .getCss().dialogBoxPolicyFlash(), true);
        flowPanel.add(redundancyWidget);

        // replication section
        replicationWidget =
                new ReplicationRedundancyDetailsPolicyWidget(PolicyWidgetStyle.INLINE);
        replicationWidget.getElement().getStyle().setMarginBottom(5, Unit.PX);
        // Inserting a cell at column 0 shifts the inline grid's existing cells one column to the
        // right. The fixed 328 px title label pads the left column, and the column indices used
        // below address the shifted cells.
        FlexTableExtended flexTable = replicationWidget.getInlineGrid();
        flexTable.getElement().getStyle()
                .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
        // add label to pad left column
        Label label = new Label(ReplicationRedundancyDetailsPolicyWidget.MESSAGES.policyTitle());
        label.addStyleName(APPStyle.getCss().label14_16_M());
        label.getElement().getStyle().setWidth(328, Unit.PX);
        flexTable.insertCell(0, 0);
        flexTable.setWidget(0, 0, label);

        flexTable.getCellFormatter().getElement(0, 1).getStyle().setWidth(90, Unit.PX);
        flexTable.getWidget(0, 2).getElement().getStyle().setWidth(94, Unit.PX);

        flexTable.getWidget(0, 3).getElement().getStyle().setPaddingLeft(31, Unit.PX);
        flexTable.getWidget(0, 3).getElement().getStyle().setWidth(95, Unit.PX);

        flexTable.getWidget(0, 4).getElement().getStyle().setWidth(31, Unit.PX);
        // Visibility HIDDEN keeps the cell's space in the layout, unlike display none.
        flexTable.getWidget(0, 5).getElement().getStyle().setVisibility(Visibility.HIDDEN);

        // Starts hidden; the updateRedundancyDetails call at the end of this method shows it if
        // the selector's initial redundancy requires it.
        replicationWidget.setVisible(false);
        flowPanel.add(replicationWidget);

        // EC section
        ecWidget = new EcRedundancyDetailsPolicyWidget(PolicyWidgetStyle.INLINE);
        ecWidget.getElement().getStyle().setMarginBottom(5, Unit.PX);
        flexTable = ecWidget.getInlineGrid();
        flexTable.getElement().getStyle()
                .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
        // add label to pad left column
        label = new Label(EcRedundancyDetailsPolicyWidget.MESSAGES.policyTitle());
        label.addStyleName(APPStyle.getCss().label14_16_M());
        label.getElement().getStyle().setWidth(328, Unit.PX);
        flexTable.insertCell(0, 0);
        flexTable.setWidget(0, 0, label);

        flexTable.getCellFormatter().getElement(0, 1).getStyle().setWidth(90, Unit.PX);
        flexTable.getWidget(0, 2).getElement().getStyle().setWidth(94, Unit.PX);

        // Hidden the same way as the replication row's last widget, so its layout space is kept.
        flexTable.getWidget(0, 3).getElement().getStyle().setVisibility(Visibility.HIDDEN);

        ecWidget.setVisible(false);
        flowPanel.add(ecWidget);

        warningMessage = new HTML();
        warningMessage.getElement().getStyle()
                .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
        warningMessage.getElement().getStyle().setMarginLeft(290, Unit.PX);
        warningMessage.getElement().getStyle().setWidth(387, Unit.PX);
        flowPanel.add(warningMessage);

        // This call must come after warningMessage is created, because updateRedundancyDetails
        // clears it first. If the initial redundancy is null, it calls setData with all nulls,
        // which marks the selector undefined and hides both detail editors.
        updateRedundancyDetails(redundancyWidget.getPolicy().getRedundancy());

        return flowPanel;
    }

    /**
     * A null selection falls back to setData with the stored details. AUTO_WRITE_SEQUENTIAL shows
     * both editors, EC shows only erasure coding and REPLICATION shows only replication; erasure
     * coding still depends on feature access. Any other value leaves visibility unchanged.
     */
    private void updateRedundancyDetails(Redundancy redundancy) {
        clearWarningMessage();
        if (redundancy == null) {
            setData(null, replicationRedundancyDetails, ecRedundancyDetails);
            return;
        }
        switch (redundancy) {
            case AUTO_WRITE_SEQUENTIAL:
                replicationWidget.setVisible(true);
                ecWidget.setVisible(
                        userPrivileges.hasAccessToFeature(UiFeature.FEATURE_ERASURE_CODING));
                break;
            case EC:
                replicationWidget.setVisible(false);
                ecWidget.setVisible(
                        userPrivileges.hasAccessToFeature(UiFeature.FEATURE_ERASURE_CODING));
                break;
            case REPLICATION:
                replicationWidget.setVisible(true);
                ecWidget.setVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * A Label created by Label.wrap is tracked by RootPanel, so detachNow releases the old link
     * before setHTML discards its element.
     */
    private void clearWarningMessage() {
        if (warningLink != null) {
            RootPanel.detachNow(warningLink);
            warningLink = null;
        }
        warningMessage.setHTML("");
    }

    private void setWarningMessage(final Redundancy effectiveRedundancy,
            final Redundancy redundancy) {
        // The id combines the string forms of both redundancies and is placed in the message's
        // anchor, which lets the deferred command find that anchor in the page.
        final String warningId = "Edit_policy_dialog_" + effectiveRedundancy + "-" + redundancy;
        if (effectiveRedundancy != redundancy) {
            // effectiveRedundancy comes from determineEffectiveRedundancy, which never returns
            // null, so this switch always has a value to test.
            switch (effectiveRedundancy) {
                case AUTO_WRITE_SEQUENTIAL:
                    warningMessage.setHTML(DialogBoxGeneric.createWarningMessage(null,
                            MESSAGES.autoWriteSequentialWarning(
                                    PolicyUtils.convertRedundancyToText(redundancy), warningId),
                            null));
                    break;
                case EC:
                    warningMessage.setHTML(DialogBoxGeneric.createWarningMessage(null,
                            MESSAGES.ecWarning(PolicyUtils.convertRedundancyToText(redundancy),
                                    warningId),
                            null));
                    break;
                case REPLICATION:
                    warningMessage.setHTML(DialogBoxGeneric.createWarningMessage(null,
                            MESSAGES.replicationWarning(PolicyUtils.convertRedundancyToText(redundancy),
                                    warningId),
                            null));
                    break;
                default:
                    break;
            }
        }
        // the "Fix redundancy" link is only wired up outside super dev mode
        if (!Tools.isSuperDevMode()) {
            // getElementById searches the whole document, so the lookup is deferred until after
            // the current event finishes. If no warning was set, or the anchor isn't in the page,
            // the element is null and the command does nothing.
            Scheduler.get().scheduleDeferred(new ScheduledCommand() {
                @Override
                public void execute() {
                    final Element element = Document.get().getElementById(warningId);
                    if (element == null) {
                        return;
                    }

                    final Label label = Label.wrap(element);
                    // Stored so that the next clearWarningMessage can detach it.
                    warningLink = label;
                    label.getElement().getStyle().setCursor(Cursor.POINTER);
                    label.addClickHandler(new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            // preventDefault stops the anchor's default action. Setting the
                            // selector's data and then calling updateRedundancyDetails aligns the
                            // editors with the implied redundancy and removes the warning.
                            event.preventDefault();
                            redundancyWidget.setData(new FileRedundancyPolicy.Builder()
                                    .redundancy(effectiveRedundancy).build());
                            updateRedundancyDetails(effectiveRedundancy);
                        }
                    });
                }
            });
        }
    }

    /**
     * Erasure coding and replication together give AUTO_WRITE_SEQUENTIAL, erasure coding alone
     * gives EC, and replication alone or neither gives REPLICATION.
     */
    private static Redundancy determineEffectiveRedundancy(
            ReplicationRedundancyDetailsPolicy replication, EcRedundancyDetailsPolicy ec) {
        if (ec != null && replication != null) {
            return Redundancy.AUTO_WRITE_SEQUENTIAL;
        } else if (ec != null) {
            return Redundancy.EC;
        }
        return Redundancy.REPLICATION;
    }

    /**
     * In GWT Messages a doubled single quote yields a literal quote, so each anchor renders as
     * id='...' holding the warning id passed as {1}.
     */
    public interface WidgetMessages extends Messages {

        @DefaultMessage("Configured replication parameters are an indication of \"Replication\""
                + " redundancy policy, but \"{0}\" redundancy has been used. Please check your"
                + " configuration. <a id=''{1}''>Fix redundancy.</a>")
        String replicationWarning(String redundancyText, String warningId);

        @DefaultMessage("Configured erasure coding parameters are an indication of \"Erasure coding\""
                + " redundancy policy, but \"{0}\" redundancy has been used. Please check your"
                + " configuration. <a id=''{1}''>Fix redundancy.</a>")
        String ecWarning(String redundancyText, String warningId);

        @DefaultMessage("Configured replication and erasure coding parameters are an indication of"
                + " \"Automatic\" redundancy policy, but \"{0}\" redundancy has been used. Please"
                + " check your configuration. <a id=''{1}''>Fix redundancy.</a>")
        String autoWriteSequentialWarning(String redundancyText, String warningId);
    }
}
