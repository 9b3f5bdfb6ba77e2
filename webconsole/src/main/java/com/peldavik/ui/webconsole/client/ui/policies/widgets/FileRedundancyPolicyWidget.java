/*
 * Edits a FileRedundancyPolicy with a drop-down holding one entry per Redundancy constant,
 * labelled by PolicyUtils and valued by the constant's name. An optional empty entry at index 0
 * stands for no redundancy: setUndefined adds or removes it, and getPolicy maps it to a null
 * redundancy. Each user change drops that entry, then tells the observers registered through
 * addSelectRedundancyObserver which redundancy is now chosen. setDefaults, and setData given a
 * redundancy, also leave the undefined state.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.shared.policies.FileRedundancyPolicy;
import com.peldavik.ui.webconsole.shared.policies.FileRedundancyPolicy.Redundancy;

/**
 * Editor for a FileRedundancyPolicy: the redundancy of new files. While undefined, an empty entry
 * is selected and the policy has no redundancy.
 */
public class FileRedundancyPolicyWidget extends BlockPolicyWidget<FileRedundancyPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final String UNDEFINED = "";

    /**
     * Observers are notified from the change handler in createInputs, with the Redundancy that
     * getPolicy reads back.
     */
    private final Observable<Redundancy> selectRedundancyObservable = Observable.createObservable();
    private ListBoxExtended redundancyListBox;

    public FileRedundancyPolicyWidget(PolicyWidgetStyle style, UserPrivileges userPrivileges) {
        super(style, userPrivileges);
    }

    public HandlerRegistration addSelectRedundancyObserver(Observer<Redundancy> observer) {
        return selectRedundancyObservable.registerObserver(observer);
    }

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        redundancyListBox = new ListBoxExtended();
        redundancyListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        redundancyListBox.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
        for (Redundancy redundancy : Redundancy.values()) {
            redundancyListBox.addItem(PolicyUtils.convertRedundancyToText(redundancy), redundancy.name());
        }
        redundancyListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Any pick by the user makes the policy defined, so the placeholder is removed
                // before the observers are told the choice.
                setUndefined(false);
                selectRedundancyObservable.notifyObservers(getPolicy().getRedundancy());
            }
        });
        addEntry(MESSAGES.redundancy(), redundancyListBox);
    }

    @Override
    public void setDefaults() {
        setUndefined(false);
        redundancyListBox.setSelectedValue(Redundancy.AUTO_WRITE_SEQUENTIAL.name());
    }

    @Override
    public void setData(FileRedundancyPolicy policy) {
        // Null input leaves both the selection and the undefined state unchanged.
        if (policy != null && policy.getRedundancy() != null) {
            setUndefined(false);
            redundancyListBox.setSelectedValue(policy.getRedundancy().name());
        }
    }

    public void setUndefined(boolean undefined) {
        // An item count above the number of constants means the placeholder is present: with N
        // constants, N+1 items. This check keeps repeated calls with the same flag from inserting
        // or removing twice.
        boolean hasUndefinedItem = redundancyListBox.getItemCount() > Redundancy.values().length;
        if (undefined && !hasUndefinedItem) {
            // Empty text and empty value, selected at once so that getPolicy reads the policy as
            // undefined.
            redundancyListBox.insertItem(UNDEFINED, UNDEFINED, 0);
            redundancyListBox.setSelectedIndex(0);
        } else if (!undefined && hasUndefinedItem) {
            // The placeholder is only ever inserted at index 0, so removing that index drops it
            // and keeps every constant.
            redundancyListBox.removeItem(0);
        }
    }

    @Override
    public FileRedundancyPolicy getPolicy() {
        // An empty or null selection gives a policy with null redundancy; any other value is a
        // constant name put there by createInputs, so valueOf maps it back, e.g.
        // AUTO_WRITE_SEQUENTIAL.
        String value = redundancyListBox.getSelectedValueAsString();
        return new FileRedundancyPolicy.Builder().redundancy(
                value == null || value.equals(UNDEFINED) ? null : Redundancy.valueOf(value)).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("File redundancy")
        String policyTitle();

        @DefaultMessage("Redundancy")
        String redundancy();
    }
}
