/*
 * Shows one policy rule as a row in a list: a header with a disabled marker, the name, a reorder
 * stepper and a summary text, an options box for selection, expand and a context menu, and an
 * expandable details area with creator, latest audit log, scope and policy details. The three
 * create methods build the widgets and fill the fields that setData, setDetails and setLatestLog
 * later update, so those setters need the widgets built first. Clicks, selection, menu actions and
 * menu open/close are not handled here but passed on through six observables. The context menu
 * reads the rule stored by setData and the stepper flags cached by setStepper each time it builds
 * its entries.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionEnabler;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionKeys;
import com.peldavik.ui.webconsole.client.ui.policies.menu.PolicyActionProcessor;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.DetailsContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.ListEntryContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OptionsBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.BurgerContextMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuConstantKey;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.LatestAuditLogCell;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.policies.Policies;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyScope;

import java.util.List;

import javax.annotation.Nullable;

public class PolicyListEntry extends ListEntryContainer {

  /**
   * Texts come from GWT deferred binding; each DefaultMessage value is used when no localized text
   * is supplied.
   */
  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  private static final Resources RES = GWT.create(Resources.class);
  protected static final Resources.Css CSS = RES.css();

  public static interface WidgetMessages extends Messages {

    @Messages.DefaultMessage("UUID")
    String uuid();

    @Messages.DefaultMessage("Modified by")
    String creator();

    @Messages.DefaultMessage("Description")
    String description();

    @Messages.DefaultMessage("Ordering number")
    String orderingNumber();

    @Messages.DefaultMessage("default")
    String defaultMarker();

    @Messages.DefaultMessage("Reorder policy rule")
    String stepperTitle();

  }

  public static interface Resources extends ClientBundle {

    @Source("css/PolicyListEntry.css")
    Resources.Css css();

    static interface Css extends CssResource {

      String nameLabel();

      String nameLabelDisabled();

      String scopeDetailsRow();

    }

  }

  static {
    // Injected once when the class loads, so the CSS class names resolve to real styles before any
    // entry is rendered.
    CSS.ensureInjected();
  }

  /**
   * The privileges are read by hasExpandAccess and hasFullAccess, which decide which controls get
   * built and enabled.
   */
  public PolicyListEntry(final UserPrivileges userPrivileges) {
    super(userPrivileges);
  }

  /**
   * Each observable passes one kind of user action on to the observers registered through the
   * matching add method below.
   */
  private final Observable<GoToTargetObserver.Target> goToTargetObservable =
          Observable.createObservable();
  private final Observable<Void>
          expandObservable = Observable.createObservable();
  private final Observable<Boolean>
          policySelectedObservable = Observable.createObservable();
  /**
   * Carries the Boolean value that the StepperWidget reports on a click.
   */
  public final Observable<Boolean>
          stepperClickedObservable = Observable.createObservable();
  private final Observable<MenuKey>
          menuActionObservable = Observable.createObservable();
  private final Observable<Boolean>
          menuOpenObservable = Observable.createObservable();

  /**
   * The returned registration can be used to remove the observer again.
   */
  public HandlerRegistration addGoToTargetObserver(
          final Observer<GoToTargetObserver.Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  public HandlerRegistration addPolicySelected(
          final Observer<Boolean> observer) {
    return policySelectedObservable.registerObserver(observer);
  }

  public HandlerRegistration addStepperClickedObserver(
          final Observer<Boolean> observer) {
    return stepperClickedObservable.registerObserver(observer);
  }

  public HandlerRegistration addExpandObserver(
          final Observer<Void> observer) {
    return expandObservable.registerObserver(observer);
  }

  public HandlerRegistration addMenuActionObserver(
          final Observer<MenuKey> observer) {
    return menuActionObservable.registerObserver(observer);
  }

  public HandlerRegistration addMenuOpenObserver(
          final Observer<Boolean> observer) {
    return menuOpenObservable.registerObserver(observer);
  }

  /**
   * Null until createOptionsBox runs, which is why setData checks it before use.
   */
  @Nullable
  private OptionsBox policyOptionsBox;
  private Label nameLabel;
  private Label creatorLabel;
  private Label disabledMarker;
  private FlowPanel policyDetailsRow;
  /**
   * Null until createEntryRow runs; setData and setStepper check it before use.
   */
  @Nullable
  private StepperWidget stepper;
  private FlowPanel scopDetailsRow;
  private FlexTableExtended detailsTable;
  /**
   * The rule last given to setData, which may be null; the context menu reads it when it builds
   * its entries.
   */
  private PolicyRule policyRule;
  /**
   * These three flags cache the last setStepper call so the context menu can show matching step
   * entries.
   */
  private boolean enableStepperUp;
  private boolean enableStepperDown;
  private boolean stepperVisible;
  private Label descriptionLabel;
  private LatestAuditLogCell latestLogEvent;
  /**
   * Cached audit text, an em dash when there is no event, so that setDetails can reapply it every
   * time the details are filled.
   */
  private String auditLog = "\u2014";

  public void setData(final PolicyRule policyRule,
          final boolean actionsHidden) {
    this.policyRule = policyRule;

    // A null rule is stored, but every widget keeps the content of the previous rule.
    if (policyRule == null) {
      return;
    }
    nameLabel.setText(policyRule.getName());
    // Two style classes, one shared and one local to this entry, both mark a disabled rule's name.
    nameLabel.setStyleName(APPStyle.getCss().disabledLabel(),
            !policyRule.getEnabledAsPrimitive());
    nameLabel.setStyleName(CSS.nameLabelDisabled(), !policyRule.getEnabledAsPrimitive());
    disabledMarker.setVisible(!policyRule.getEnabledAsPrimitive());

    // The summary comes from the rule's own policies, or else from its preset's policies, and the
    // description is appended after a space. For example, an empty summary with the description
    // "x" gives " x", which trimming turns into "x"; if both are empty the label shows an em dash.
    String descriptionLabelText = "";
    if (policyRule.getPolicies() != null) {
      descriptionLabelText = policyRule.getPolicies().getSummaryMessage();
    } else if (policyRule.getPolicyPreset() != null
            && policyRule.getPolicyPreset().getPolicies() != null) {
      descriptionLabelText =
              policyRule.getPolicyPreset().getPolicies().getSummaryMessage();
    }
    if (!Strings.isNullOrEmpty(policyRule.getDescription())) {
      descriptionLabelText += " " + policyRule.getDescription();
    }
    descriptionLabelText = descriptionLabelText.trim();
    descriptionLabel.setText(Strings.isNullOrEmpty(descriptionLabelText)
            ? "\u2014" : descriptionLabelText);
    descriptionLabel.setStyleName(APPStyle.getCss().disabledLabel(),
            !policyRule.getEnabledAsPrimitive());

    if (policyOptionsBox != null) {
      // A default rule can never be selected: it is deselected and its checkbox is disabled and
      // cleared, whatever the user's access.
      if (policyRule.getIsDefaultAsPrimitive()) {
        super.setSelected(false);
        policyOptionsBox.enableSelectionBox(false);
        policyOptionsBox.setSelectionBoxValue(CheckboxState.UNCHECKED);
      } else {
        // Any other rule can be selected only with full access, and its checkbox shows the
        // inherited selection state.
        policyOptionsBox.enableSelectionBox(hasFullAccess());
        policyOptionsBox.setSelectionBoxValue(CheckboxState.parse(isSelected));
      }
      policyOptionsBox.enableExpandButton(hasExpandAccess());
      policyOptionsBox.setExpandButtonValue(isExpanded);
      // The action widget exists only for full access, but it is shown or hidden here on every
      // call.
      policyOptionsBox.setActionWidgetVisible(!actionsHidden);
    }

    if (stepper != null) {
      // Only a non-negative ordering number shows the stepper; a value of -1 hides it until a
      // later setStepper call changes that.
      stepper.setVisible(policyRule.getOrderingNumberAsPrimitive() >= 0);
    }
    // The reveal class is removed at once, so a longer name shown before cannot leave it set while
    // the deferred check is still waiting.
    nameLabel.setStyleName(APPStyle.getCss().rowElementLabelReveal(), false);
    // Truncation can only be measured after the label has been laid out.
    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
      @Override
      public void execute() {
        nameLabel.setStyleName(APPStyle.getCss().rowElementLabelReveal(),
                Tools.isEllipsisActive(nameLabel.getElement()));
      }
    });
  }

  /**
   * Nothing is filled while the entry is collapsed, so a caller has to call this again after
   * expanding.
   */
  public void setDetails(final PolicyRule policyRule) {
    if (!isExpanded) {
      return;
    }
    // The audit cell is hidden for default rules, and its title link is set only for users who can
    // read the audit log.
    latestLogEvent.setVisible(!policyRule.getIsDefaultAsPrimitive());
    if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.AUDIT_LOG,
            UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
      latestLogEvent.setLatestLogEventTitleHtml(
              AuditEvent.SubjectType.POLICY_RULE,
              policyRule.getUuid());
    }
    // Shows whatever setLatestLog cached last, even if that call came before the details existed.
    latestLogEvent.setLatestLogEvent(auditLog);
    creatorLabel.setText(Strings.isNullOrEmpty(policyRule.getCreator())
            ? "\u2014" : policyRule.getCreator());

    final PolicyScope policyScop = policyRule != null
            && policyRule.getScope() != null ? policyRule.getScope() : null;
    // Each row is cleared before it is rebuilt, so repeated calls replace the details rather than
    // adding to them.
    scopDetailsRow.clear();
    final ScopeDetails scopeDetails = new ScopeDetails(policyScop);
    if (scopeDetails.hasDetails()) {
      scopDetailsRow.add(scopeDetails);
    }
    final Policies policies = policyRule != null ? policyRule.getPolicies() : null;
    policyDetailsRow.clear();

    final PolicyDetails policyDetails;
    // Here a preset takes priority over the rule's own policies, while the summary in setData
    // prefers the rule's own policies.
    if (policyRule.getPolicyPreset() != null) {
      policyDetails = new PolicyDetails(policyRule.getPolicyPreset());
    } else {
      policyDetails = new PolicyDetails(policies);
    }

    if (policyDetails.hasDetails()) {
      policyDetailsRow.add(policyDetails);
    }
  }

  /**
   * A null event resets the cache to an em dash and returns without updating the cell; the next
   * setDetails call shows it.
   */
  public void setLatestLog(@Nullable final AuditEvent latestLog) {
    if (latestLog == null) {
      auditLog = "\u2014";
      return;
    }

    // The action gets a period added only if it lacks one: "Edited" with comment "c" gives
    // "Edited. c", "Done." gives "Done. c", and an empty action leaves just the comment.
    auditLog = Strings.isNullOrEmpty(latestLog.getAction()) ? ""
            : (latestLog.getAction()
                    + (latestLog.getAction().endsWith(".") ? " " : ". "));

    auditLog = auditLog.concat(latestLog.getComment());
    latestLogEvent.setLatestLogEvent(auditLog);
  }

  /**
   * Keeps the expand button in step with the state, whether the change came from the button, a row
   * click or a caller.
   */
  @Override
  public void setExpanded(boolean expand) {
    super.setExpanded(expand);
    policyOptionsBox.setExpandButtonValue(expand);
  }

  /**
   * Has no effect before the stepper is built; otherwise the flags are cached for the context menu
   * and applied to the widget.
   */
  public void setStepper(boolean enableUp, boolean enableDown,
          boolean isVisible) {
    if (stepper != null) {
      enableStepperUp = enableUp;
      enableStepperDown = enableDown;
      stepperVisible = isVisible;
      stepper.setVisible(isVisible);
      stepper.setEnabledUp(enableUp);
      stepper.setEnabledDown(enableDown);
    }
  }

  /**
   * The checkbox is enabled only if the caller allows selection and the user has full access; its
   * value follows the selected state.
   */
  public void setSelected(final boolean selected, boolean isSelectionAllowed) {
    super.setSelected(selected);
    policyOptionsBox.enableSelectionBox(
            isSelectionAllowed && hasFullAccess());
    policyOptionsBox.setSelectionBoxValue(CheckboxState.parse(selected));
  }

  @Override
  protected Widget createOptionsBox() {
    policyOptionsBox = new OptionsBox();
    policyOptionsBox.addStyleName(APPStyle.getCss().rowOptionsBox());
    // Without expand access no observer is added, so neither the button nor a row click can expand
    // the entry.
    if (hasExpandAccess()) {
      policyOptionsBox.addExpandButtonValueObserver(
              new Observer<Boolean>() {
        @Override
        public void update(final Boolean value) {
          // Toggles the current state instead of using the reported value, then tells observers
          // that an expand happened.
          setExpanded(!isExpanded);
          expandObservable.notifyObservers(null);
        }
      });
    }
    // Selection and the context menu exist only for full access; read-only users get just the
    // expand button.
    if (hasFullAccess()) {
      policyOptionsBox.addSelectBoxObserver(new Observer<Boolean>() {
        @Override
        public void update(final Boolean value) {
          setSelected(value);
          policySelectedObservable.notifyObservers(value);
        }
      });

      final BurgerContextMenu menu = createContextMenu();
      menu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
        @Override
        public void onValueChange(final ValueChangeEvent<MenuKey> event) {
          menuActionObservable.notifyObservers(event.getValue());
        }
      });
      menu.addOpenHandler(new OpenHandler<Menu>() {
        @Override
        public void onOpen(OpenEvent<Menu> event) {
          menuOpenObservable.notifyObservers(true);
        }
      });
      menu.addCloseHandler(new CloseHandler<Menu>() {
        @Override
        public void onClose(CloseEvent<Menu> event) {
          menuOpenObservable.notifyObservers(false);
        }
      });
      policyOptionsBox.setActionWidget(menu);
    }
    return policyOptionsBox;
  }

  @Override
  protected Widget createEntryRow() {
    final EntryRow.Builder row = new EntryRow.Builder();
    // A click on the row panel simulates a click on the expand button, so it takes the same
    // toggle-and-notify path.
    addPanelClickedObserver(new Observer<Void>() {
      @Override
      public void update(final Void ignored) {
        policyOptionsBox.fireClickExpandButton();
      }
    });

    // A single row with the disabled marker in column 0 and the name in column 1; setData shows
    // the marker for disabled rules.
    final FlexTableExtended nameDisabledTable = new FlexTableExtended(0);
    disabledMarker = new Label(SharedMessages.MESSAGES.disabledMarker());
    disabledMarker.addStyleName(APPStyle.getCss().disabledMarker());
    disabledMarker.setVisible(false);
    nameDisabledTable.setWidget(0, 0, disabledMarker);
    nameLabel = new Label();
    EntryRow.decorateAsListEntryLabel(nameLabel);
    nameLabel.addStyleName(CSS.nameLabel());
    nameDisabledTable.setWidget(0, 1, nameLabel);

    row.addWidget(nameDisabledTable, 433, 0, 0);
    SimplePanel stepperContainer = new SimplePanel();
    // A stepper is built for every user, but only with full access does it get its click observer;
    // otherwise it is built with the other constructor flag and its clicks are passed on to no
    // one.
    if (hasFullAccess()) {
      stepper = new StepperWidget(false);
      stepper.addClickedObserver(new Observer<Boolean>() {
        @Override
        public void update(final Boolean value) {
          stepperClickedObservable.notifyObservers(value);
        }
      });
    } else {
      stepper = new StepperWidget(true);
    }
    stepperContainer.setWidget(stepper);
    stepper.setTitle(MESSAGES.stepperTitle());
    row.addWidget(stepperContainer, 18, 4, 16);
    descriptionLabel = new Label();
    row.addLabel(descriptionLabel,
            null, 16, 16);

    return row.build();
  }

  /**
   * The details table has fixed rows: general details in row 0, scope in row 1 and policy details
   * in row 2; setDetails fills rows 1 and 2.
   */
  @Override
  protected Widget createDetailsWidget() {
    final DetailsContainer detailsContainer = new DetailsContainer();
    detailsTable = new FlexTableExtended(0);
    detailsContainer.add(detailsTable);
    detailsTable.setWidget(0, 0, createGeneralDetails());

    scopDetailsRow = new FlowPanel();
    scopDetailsRow.addStyleName(CSS.scopeDetailsRow());
    detailsTable.setWidget(1, 0, scopDetailsRow);

    policyDetailsRow = new FlowPanel();
    // The policy row uses the same style class as the scope row.
    policyDetailsRow.addStyleName(CSS.scopeDetailsRow());
    detailsTable.setWidget(2, 0, policyDetailsRow);

    return detailsContainer;
  }

  /**
   * Puts the creator cell and the latest audit log cell side by side, and passes the log cell's
   * go-to-target requests on to this entry's observers.
   */
  private Widget createGeneralDetails() {
    final FlexTableExtended detailsTable = new FlexTableExtended(0);

    creatorLabel = new Label();
    detailsTable.setWidget(0, 0, new DetailsCell(DetailsCell.CellStyle.PLAIN,
            MESSAGES.creator(), creatorLabel, 569));
    latestLogEvent = new LatestAuditLogCell(569);
    latestLogEvent.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
      @Override
      public void update(GoToTargetObserver.Target value) {
        goToTargetObservable.notifyObservers(value);
      }
    });
    detailsTable.setWidget(0, 1, latestLogEvent);

    return detailsTable;
  }

  /**
   * The entries are built from the current state each time generateMenuEntries runs, so a rule
   * must have been stored by setData beforehand.
   */
  private BurgerContextMenu createContextMenu() {
    return new BurgerContextMenu(false) {
      @Override
      protected List<MenuEntry> generateMenuEntries() {
        final PolicyActionEnabler policyActionEnabler =
                PolicyActionEnabler.getEnabler(policyRule.getUuid(), policyRule);
        final List<MenuEntry> items = Lists.newArrayList();

        // The step entries, followed by a separator, appear only while the stepper is visible, and
        // they use the enable flags from the last setStepper call.
        if (PolicyListEntry.this.stepperVisible) {
          items.add(new MenuEntry(PolicyActionKeys.OperationTypePolicy.STEP_UP,
                  PolicyActionProcessor.MESSAGES.stepUp(),
                  enableStepperUp));
          items.add(new MenuEntry(PolicyActionKeys.OperationTypePolicy.STEP_DOWN,
                  PolicyActionProcessor.MESSAGES.stepDown(),
                  enableStepperDown));
          items.add(new MenuEntry(MenuConstantKey.SEPARATOR,
                  MenuConstantKey.SEPARATOR.name(), false));
        }
        // Edit is enabled only when the enabler reports a single selected policy; Delete is
        // enabled when it reports any selection.
        items.add(new MenuEntry(PolicyActionKeys.OperationTypePolicy.EDIT_POLICY,
                PolicyActionProcessor.MESSAGES.edit() + SharedMessages.MESSAGES.elipsis(),
                policyActionEnabler.hasSinglePolicySelection()));
        items.add(new MenuEntry(PolicyActionKeys.OperationTypePolicy.DELETE,
                PolicyActionProcessor.MESSAGES.delete() + SharedMessages.MESSAGES.elipsis(),
                policyActionEnabler.hasSelection()));

        return items;
      }
    };
  }

  /**
   * Both full and read-only access to policy rules allow expanding.
   */
  private boolean hasExpandAccess() {
    return userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
            UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
  }

  /**
   * Only full access to policy rules allows selecting, reordering and using the context menu.
   */
  private boolean hasFullAccess() {
    return userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
            UserPrivileges.AccessType.FULL);
  }

}
