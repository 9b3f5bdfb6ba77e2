/*
 * Edits a file retention policy with one on/off switch per RetentionProperty value and a default
 * retention duration box. createPolicyWidget builds the switches and fills propertyMap, which
 * setDefaults, setData and getPolicy then iterate, so it must run first. setDefaults and setData
 * turn on exactly the switches whose property is in the source list. getPolicy rebuilds a policy
 * from the switch states and the duration field, and falls back to the default duration when the
 * field is empty. Remove clicks come from the delete label in the block header.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.DefaultPolicies;
import com.peldavik.ui.webconsole.shared.policies.FileRetentionPolicy;
import com.peldavik.ui.webconsole.shared.policies.FileRetentionPolicy.RetentionProperty;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FileRetentionPolicyWidget extends PolicyWidget implements
        PolicyGeneric<FileRetentionPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Filled by createSwitch with one entry per property; as a HashMap its iteration order is
     * unspecified, and that order decides the order of properties in getPolicy's list.
     */
    Map<RetentionProperty, SwitchEntry> propertyMap;

    private DeleteLabel deleteLabel;

    private TimeBox defaultRetentionDurationInSField;

    public interface WidgetMessages extends Messages {

        @DefaultMessage("File retention")
        String policyTitle();


        @DefaultMessage("")
        String policyDescription();

        @DefaultMessage("Retention properties")
        String retentionProperties();

        @DefaultMessage("Default retention duration")
        String defaultRetentionDurationInS();

        @DefaultMessage("if empty the value from xattr peldavik.retention_timestamp will be used")
        String defaultRetentionDurationHelptext();

        @DefaultMessage("value from xattr peldavik.retention_timestamp will be used, if defined")
        String defaultRetentionDurationHelptextForDetails();

    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return deleteLabel.registerObserver(observer);
    }

    @Override
    public void setDefaults() {
        // A null or empty default list turns every switch off instead of failing.
        List<RetentionProperty> defPropertyList = DefaultPolicies.FILE_RETENTION.getProperties();

        for (Entry<RetentionProperty, SwitchEntry> entry: propertyMap.entrySet()) {
            entry.getValue().setSwitchOn(
                    defPropertyList != null && !defPropertyList.isEmpty() &&
                    defPropertyList.contains(entry.getKey()));
        }

        // Without a default duration the field stays empty.
        if (DefaultPolicies.FILE_RETENTION.getDefaultRetentionDurationInS() != null) {
            defaultRetentionDurationInSField.setValue(DefaultPolicies.FILE_RETENTION.getDefaultRetentionDurationInS());
        }
    }

    @Override
    public void setData(FileRetentionPolicy policy) {
        // A null policy leaves every control as it was.
        if (policy == null) {
            return;
        }

        List<RetentionProperty> policyPropertyList = policy.getProperties();

        for (Entry<RetentionProperty, SwitchEntry> entry: propertyMap.entrySet()) {
            entry.getValue().setSwitchOn(
                    policyPropertyList != null && !policyPropertyList.isEmpty() &&
                    policyPropertyList.contains(entry.getKey()));
        }

        // A null duration leaves whatever the field already held, so a value from an earlier
        // setData or setDefaults stays visible.
        if (policy.getDefaultRetentionDurationInS() != null) {
            defaultRetentionDurationInSField.setValue(policy.getDefaultRetentionDurationInS());
        }
    }

    @Override
    public String validate() {
        // Returns null in every state, so nothing entered here is rejected.
        return null;
    }

    @Override
    public FileRetentionPolicy getPolicy() {
        com.peldavik.ui.webconsole.shared.policies.FileRetentionPolicy.Builder builder = new FileRetentionPolicy.Builder();

        List<RetentionProperty> properties = Lists.newArrayList();
        for (Entry<RetentionProperty, SwitchEntry> entry: propertyMap.entrySet()) {
            if (entry.getValue().getValue()) {
                properties.add(entry.getKey());
            }
        }
        // With no switch on, the builder's properties are never set instead of being set to an
        // empty list.
        if (!properties.isEmpty()) {
            builder.properties(properties);
        }

        // The text goes through Long.parseLong as a whole number of seconds, so "3600" becomes
        // 3600. Null or empty text takes the default duration, which may itself be null.
        if (!Strings.isNullOrEmpty(defaultRetentionDurationInSField.getValue())) {
            builder.defaultRetentionDurationInS(Long.parseLong(defaultRetentionDurationInSField.getValue()));
        } else {
            builder.defaultRetentionDurationInS(DefaultPolicies.FILE_RETENTION.getDefaultRetentionDurationInS());
        }

        return builder.build();
    }

    @Override
    public void showOperator(boolean show) {
    }

    @Override
    public void setOperatorValue(String operatorValue) {
    }

    @Override
    protected Widget createPolicyWidget(PolicyWidgetStyle style) {
        propertyMap = Maps.newHashMap();

        deleteLabel = new DeleteLabel();

        PolicyConfigBlockStyleEntryCell panel =
                new PolicyConfigBlockStyleEntryCell(MESSAGES.policyTitle(),
                        MESSAGES.policyDescription(), deleteLabel);

        FlexTableExtended propertiesTable = new FlexTableExtended(0);
        panel.addWidget(propertiesTable);

        // The switches occupy one table row and the duration box the next; each row index is read
        // from the row count just before that row is added.
        int currentRow = propertiesTable.getRowCount();
        FlowPanel propertyEntryPanel = new FlowPanel();
        // One switch for each enum constant, in declaration order, all placed in a single panel.
        for (RetentionProperty property : RetentionProperty.values()) {
            propertyEntryPanel.add(createSwitch(property));
        }
        propertiesTable.setWidget(currentRow, 0,
                new DialogBoxEntry(MESSAGES.retentionProperties(), propertyEntryPanel, 327));
        currentRow = propertiesTable.getRowCount();

        FlexTableExtended table = new FlexTableExtended(0);
        defaultRetentionDurationInSField = new TimeBox(true, false, false, false, true);
        defaultRetentionDurationInSField.getValueBoxElement().getStyle().setWidth(57, Unit.PX);
        table.setWidget(0, 0, defaultRetentionDurationInSField);

        Label helpLabel = new Label(MESSAGES.defaultRetentionDurationHelptext());
        // Row 1 places the help text directly below the duration box in the same inner table.
        table.setWidget(1, 0, helpLabel);
        table.getCellFormatter().addStyleName(1, 0, APPStyle.getCss().label12_16_M_g());
        table.getCellFormatter().getElement(1, 0).getStyle().setWidth(300, Unit.PX);

        propertiesTable.setWidget(currentRow, 0,
                new DialogBoxEntry(MESSAGES.defaultRetentionDurationInS(), table, 327));

        return panel;
    }

    private Widget createSwitch(RetentionProperty property) {
        // The label is the constant's name in lower case; a constant named ABC_DEF would appear as
        // abc_def.
        SwitchEntry switchWidget = new SwitchEntry(property.name().toLowerCase());
        switchWidget.getElement().getStyle().setPaddingTop(3, Unit.PX);
        switchWidget.getElement().getStyle().setHeight(32, Unit.PX);
        // Registering here is the only thing that connects the switch to setData, setDefaults and
        // getPolicy.
        propertyMap.put(property, switchWidget);
        return switchWidget;
    }

}
