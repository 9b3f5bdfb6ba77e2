/*
 * Shows the policy rules of one PolicyRule.PriorScope as a collapsible group with a header label,
 * a policy count and an options box for group selection and expand/collapse. The constructor
 * indexes the group's rules by uuid and records which rules sit at the visual top and bottom.
 * renderEntry builds one PolicyListEntry per rule and relays that entry's events to this group's
 * own observables, tagging them with the rule's uuid where needed. Callers then push state back in
 * by uuid through setData, setItemSelected, setDetails and setLatestLog, each of which does
 * nothing for a uuid with no rendered entry.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.collect.Maps;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GroupRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GroupingContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OptionsBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.IdAndBoolean;
import com.peldavik.ui.webconsole.client.utils.IdAndValue;
import com.peldavik.ui.webconsole.client.utils.Pair;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Extension of the {@link GroupingContainer} which shows the policies of one
 * {@link PolicyRule.PriorScope} as a group.
 */
public class PolicyListGroupEntry extends GroupingContainer<PolicyRule> {

  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();

  public interface Resources extends ClientBundle {
    public interface Css extends CssResource {
    }

    @Source("css/PolicyListGroupEntry.css")
    public Css css();
  }

  static {
    // Injects the CSS once, when the class is first loaded, before any instance is built.
    CSS.ensureInjected();
  }

  /**
   * Each observable re-publishes an event from the options box or from one entry, so outside code
   * registers only on the group and never on the individual entries.
   */
  private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable
      .createObservable();
  private final Observable<Pair<String, Boolean>> ruleSelectedObservable = Observable
      .createObservable();
  private final Observable<Boolean> groupSelectedObservable = Observable
      .createObservable();
  public final Observable<IdAndBoolean> stepperClickedObservable = Observable
      .createObservable();
  private final Observable<String> expandDetailsObservable = Observable
      .createObservable();
  private final Observable<Boolean> menuOpenObservable = Observable
      .createObservable();
  private final Observable<IdAndValue<MenuKey>> policyMenuActionObservable = Observable
      .createObservable();

  // All policies for current groupEntry
  private final Map<String, PolicyListEntry> entryMap;
  /**
   * Filled once in the constructor from every rule of the group, whereas entryMap only gains a row
   * when renderEntry builds it, so a uuid can be in ruleMap with no entry.
   */
  private final Map<String, PolicyRule> ruleMap;
  private Map.Entry<PolicyRule.PriorScope, List<PolicyRule>> groupEntry;
  private HTML scopeLabel;
  private OptionsBox policyOptionsBox;
  /**
   * Row count applied when the group is expanded without an explicit count, either by the expand
   * button or by setGroupPanelExpanded(null).
   */
  private int defaultLinesNumberToShow;

  private String firstRuleUuid = null;
  private String lastRuleUuid = null;
  private Label groupSummaryLabel;

  public PolicyListGroupEntry(
      Map.Entry<PolicyRule.PriorScope, List<PolicyRule>> groupEntry,
      int defaultLinesNumberToShow, UserPrivileges userPrivileges) {
    super(userPrivileges);
    this.defaultLinesNumberToShow = defaultLinesNumberToShow;
    this.groupEntry = groupEntry;
    entryMap = Maps.newConcurrentMap();
    ruleMap = Maps.newHashMap();
    for (PolicyRule rule : groupEntry.getValue()) {
      ruleMap.put(rule.getUuid(), rule);
      // The first non default rule is treated as the first visual one
      if (firstRuleUuid == null && !rule.getIsDefaultAsPrimitive()) {
        firstRuleUuid = rule.getUuid();
      }
      lastRuleUuid = rule.getUuid();
    }

    // scopeLabel is only assigned in createGroupRow, so the header row must already exist when
    // this line runs. The text is the lowercased enum name passed through
    // Tools.capitalizeFirstLetter.
    scopeLabel.setHTML(Tools.capitalizeFirstLetter(groupEntry.getKey().name()
        .toLowerCase()));
    // The global default scope replaces the generic name with an explanatory sentence.
    if (groupEntry.getKey() == PolicyRule.PriorScope.GLOBAL_DEFAULT) {
      scopeLabel
          .setHTML("Global default policies. &nbsp&nbsp&nbsp Non-editable defaults, override with your own policies.");
    }
  }

  public HandlerRegistration addGoToTargetObserver(
      Observer<GoToTargetObserver.Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  public HandlerRegistration addGroupSelectedObserver(Observer<Boolean> observer) {
    return groupSelectedObservable.registerObserver(observer);
  }

  public HandlerRegistration addRuleSelected(
      Observer<Pair<String, Boolean>> observer) {
    return ruleSelectedObservable.registerObserver(observer);
  }

  public HandlerRegistration addStepperClickedObserver(
      Observer<IdAndBoolean> observer) {
    return stepperClickedObservable.registerObserver(observer);
  }

  public HandlerRegistration addExpandDetailsObserver(Observer<String> observer) {
    return expandDetailsObservable.registerObserver(observer);
  }

  public HandlerRegistration addMenuOpenObserver(Observer<Boolean> observer) {
    return menuOpenObservable.registerObserver(observer);
  }

  public HandlerRegistration addPolicyMenuActionObserver(
      Observer<IdAndValue<MenuKey>> observer) {
    return policyMenuActionObservable.registerObserver(observer);
  }

  /**
   * Update contained {@link PolicyRule}.
   */
  public void setData(PolicyRule rule, boolean forceReadOnly) {
    if (rule == null) {
      return;
    }
    // The count comes from the group's full rule list and is refreshed before the entry lookup, so
    // it updates even when this rule has no rendered row.
    groupSummaryLabel.setText("Policies: " + groupEntry.getValue().size());
    PolicyListEntry entry = entryMap.get(rule.getUuid());
    if (entry == null) {
      return;
    }
    // Default rules are always read-only, whatever forceReadOnly says.
    boolean readOnly = rule.getIsDefaultAsPrimitive() || forceReadOnly;
    entry.setData(rule, readOnly);
    // The first two flags are false only for the first non-default rule and the last rule.
    // Example: with first A and last B, rule A gets (false, true) and rule B gets (true, false).
    // The third flag turns the stepper off for read-only rules.
    entry.setStepper(!rule.getUuid().equals(firstRuleUuid),
        !rule.getUuid().equals(lastRuleUuid), !readOnly);
  }

  /**
   * Select entry of {@link PolicyRule} with given uuid.
   */
  public void setItemSelected(String uuid, boolean selected, boolean editable) {
    PolicyListEntry entry = entryMap.get(uuid);
    if (entry == null) {
      return;
    }
    // A uuid missing from ruleMap gives a null rule, which is then treated as a non-default rule.
    PolicyRule rule = ruleMap.get(uuid);
    entry.setSelected(selected,
        PolicyUtils.canBeSelected(editable,
            rule != null && rule.getIsDefaultAsPrimitive(), groupEntry.getKey()));
  }

  /**
   * Load additional details about {@link PolicyRule} with given uuid.
   */
  public void setDetails(PolicyRule rule, Set<String> expendedRules) {
    if (rule == null) {
      return;
    }
    String uuid = rule.getUuid();
    PolicyListEntry entry = entryMap.get(uuid);
    if (entry == null) {
      return;
    }
    // expendedRules must not be null. Details are loaded only for expanded rules, and collapsing
    // leaves the entry's earlier details untouched.
    if (expendedRules.contains(uuid)) {
      entry.setExpanded(true);
      entry.setDetails(rule);
    } else {
      entry.setExpanded(false);
    }
  }

  /**
   * Load details about {@link AuditEvent} provided for entry with given uuid.
   */
  public void setLatestLog(AuditEvent auditEvent, String uuid) {
    PolicyListEntry entry = entryMap.get(uuid);
    if (entry == null) {
      return;
    }
    entry.setLatestLog(auditEvent);
  }

  /**
   * Set group selected param.
   */
  public void setGroupSelected(CheckboxState checkboxState, boolean editable) {
    // Passes false for "is default", so only the editable flag, the scope and full POLICY_RULES
    // access decide whether the box can be used. The value is set even when the box is disabled.
    policyOptionsBox.enableSelectionBox(PolicyUtils.canBeSelected(editable, false,
        groupEntry.getKey()) && hasSelectionAccess());
    policyOptionsBox.setSelectionBoxValue(checkboxState);
  }

  /**
   * Set group panel expanded method. If numberOfEntries is null the default
   * number of lines is shown. Returns whether the panel is expanded.
   */
  public boolean setGroupPanelExpanded(@Nullable Integer numberOfEntries) {
    // A count of 0 collapses the panel. Example: with a default of 5, null renders 5 rows and
    // returns true, while 0 renders none and returns false.
    int numberOfLines = numberOfEntries != null ? numberOfEntries
        : defaultLinesNumberToShow;
    super.setNumberOfEntriesToShow(numberOfLines);
    super.renderDefinedNumberOfEntries(groupEntry.getValue(), numberOfLines, true);
    policyOptionsBox.enableExpandButton(hasExpandAccess());
    policyOptionsBox.setExpandButtonValue(numberOfLines > 0);
    return numberOfLines > 0;
  }

  public int getDefaultLinesNumber() {
    return defaultLinesNumberToShow;
  }

  public String getGroupId() {
    return groupEntry.getKey().name();
  }

  /**
   * Returns the values of a HashMap, so the order does not follow the group's list order.
   */
  public Collection<PolicyRule> getPolicies() {
    return ruleMap.values();
  }

  @Override
  protected Widget createOptionsBox() {
    policyOptionsBox = new OptionsBox();

    // Without full access, no observer is registered, so the group selection box never reaches
    // groupSelectedObservable.
    if (hasSelectionAccess()) {
      policyOptionsBox.addSelectBoxObserver(new Observer<Boolean>() {
        @Override
        public void update(Boolean selected) {
          groupSelectedObservable.notifyObservers(selected);
        }
      });
    }

    if (hasExpandAccess()) {
      policyOptionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {
        @Override
        public void update(Boolean open) {
          // Collapsing sets the count to 0 and expanding always resets it to the default, not to
          // any count a caller set before. Listeners receive the resulting count.
          if (!open) {
            setNumberOfEntriesToShow(0);
          } else {
            setNumberOfEntriesToShow(defaultLinesNumberToShow);
          }
          expandGroupPanelObservable.notifyObservers(getNumberOfEntriesToShow());
        }
      });
    }

    return policyOptionsBox;
  }

  @Override
  protected Widget createGroupRow() {
    GroupRow.Builder builder = new GroupRow.Builder();

    // handle expand / collapse
    addGroupPanelClickedObserver(new Observer<Void>() {
      @Override
      public void update(Void value) {
        policyOptionsBox.fireClickExpandButton();
      }
    });

    scopeLabel = new HTML();
    // The numbers here and on addDataContextLabel are passed unchanged to GroupRow.Builder.
    builder.addHeaderLabel(scopeLabel, null, 0, 16);

    groupSummaryLabel = new Label();
    builder.addDataContextLabel(groupSummaryLabel, 316, 0, 16);

    return builder.build();
  }

  @Override
  protected Widget renderEntry(final PolicyRule policyRule) {
    // Each entry's events are forwarded to the matching group observable. The uuid is taken from
    // the rule captured at render time, so listeners can tell rows apart.
    PolicyListEntry entry = new PolicyListEntry(userPrivileges);
    entry.addPolicySelected(new Observer<Boolean>() {
      @Override
      public void update(Boolean selected) {
        ruleSelectedObservable.notifyObservers(new Pair<String, Boolean>(policyRule
            .getUuid(), selected));
      }
    });

    entry.addStepperClickedObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean value) {
        stepperClickedObservable.notifyObservers(new IdAndBoolean(policyRule
            .getUuid(), value));
      }
    });

    entry.addExpandObserver(new Observer<Void>() {
      @Override
      public void update(Void value) {
        expandDetailsObservable.notifyObservers(policyRule.getUuid());
      }
    });

    entry.addMenuActionObserver(new Observer<MenuKey>() {
      @Override
      public void update(MenuKey value) {
        policyMenuActionObservable.notifyObservers(new IdAndValue<MenuKey>(policyRule
            .getUuid(), value));
      }
    });

    entry.addMenuOpenObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean open) {
        // Menu-open and go-to-target events carry no uuid; only the value is relayed.
        menuOpenObservable.notifyObservers(open);
      }
    });

    entry.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
      @Override
      public void update(GoToTargetObserver.Target target) {
        goToTargetObservable.notifyObservers(target);
      }
    });

    // Rendering the same rule again replaces the earlier entry, so later setData and
    // setItemSelected calls reach only the newest row.
    entryMap.put(policyRule.getUuid(), entry);
    return entry;
  }

  private boolean hasExpandAccess() {
    // Expanding needs full or read-only access to policy rules, while selection needs full access.
    return userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
        UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY);
  }

  private boolean hasSelectionAccess() {
    return userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
        UserPrivileges.AccessType.FULL);
  }

  @Override
  protected Widget createDetailsWidget() {
    // Policy groups supply no details widget.
    return null;
  }
}
