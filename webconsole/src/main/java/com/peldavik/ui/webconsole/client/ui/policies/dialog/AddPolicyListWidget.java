/*
 * Shows a list box and an add label side by side. setupAddPolicyList fills the box with names that
 * are both unused and in the allowed set fixed at construction, and hides the widget when none
 * remain. Clicking the label sends the selected PolicyName to the observers. Each item stores the
 * enum constant name as its value, so the click handler can map it back with valueOf; the label
 * text comes from the PoliciesEditPanel messages.
 */
package com.peldavik.ui.webconsole.client.ui.policies.dialog;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyName;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

import java.util.List;
import java.util.Set;

/**
 * List of the policies of a group that are not used yet, with a link that adds the selected one.
 * Hidden while it offers nothing.
 */
public class AddPolicyListWidget extends Composite {

    private final Observable<PolicyName> policyAddObservable = Observable.createObservable();
    /**
     * Stored as given, without a copy, so later changes the caller makes to this set affect later
     * calls to setupAddPolicyList.
     */
    private final Set<PolicyName> allowed;
    private final ListBoxExtended policyListBox = new ListBoxExtended();

    public AddPolicyListWidget(Set<PolicyName> allowed) {
        this.allowed = allowed;
        policyListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        policyListBox.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
        Label addLabel = new Label(PoliciesEditPanel.MESSAGES.addPolicy());
        addLabel.addStyleName(APPStyle.getCss().clickableLabel());
        addLabel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                String selected = policyListBox.getSelectedValueAsString();
                // A null selection sends nothing.
                if (selected != null) {
                    // valueOf succeeds because every item value was written from name().
                    policyAddObservable.notifyObservers(PolicyName.valueOf(selected));
                }
            }
        });
        FlexTableExtended table = new FlexTableExtended(0);
        table.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        table.setWidget(0, 0, policyListBox);
        table.setWidget(0, 1, addLabel);
        initWidget(table);
    }

    public HandlerRegistration addPolicyAddObserver(Observer<PolicyName> observer) {
        return policyAddObservable.registerObserver(observer);
    }

    /**
     * Offers the allowed names among the given ones.
     */
    public void setupAddPolicyList(List<PolicyName> notUsed) {
        // Cleared first so that each call replaces the offered items instead of adding to them.
        policyListBox.clear();
        for (PolicyName name : notUsed) {
            // Example: notUsed [FILE_RECODE, PAGE_CACHE] with allowed {PAGE_CACHE} gives the
            // single item "Page cache", and the widget stays visible.
            if (allowed.contains(name)) {
                policyListBox.addItem(name.getText(), name.name());
            }
        }
        // An empty box hides the whole widget, add label included.
        setVisible(policyListBox.getItemCount() > 0);
    }
}
