/*
 * Edits the general network settings: three NetworkScopeSection lists (service networks, client
 * networks and RDMA pairs) and three integer boxes for RDMA QoS. setData loads each section and
 * box from a NetworkConfig and keeps its QosSettings as the baseline that hasChanges compares the
 * boxes with, so setData or setDefaults has to run before hasChanges. isValid checks and marks
 * every field. Callers read the edited QoS values through the getters and the networks through the
 * sections' entry widgets.
 */
package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IntegerBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.QosSettings;

import java.text.ParseException;

/**
 * The GENERAL group of the network page: service and client networks, RDMA network pairs and the
 * RDMA quality-of-service values.
 */
public class GeneralNetworkConfigTable extends Composite {

    /**
     * Texts via GWT i18n; the doubled quote in qosNotice is how MessageFormat writes a single
     * apostrophe.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Service networks")
        String serviceNetworks();

        @DefaultMessage("Networks (in CIDR notation, e.g. 10.0.0.0/16) that the services use. Without any, all networks are used.")
        String serviceNetworksNotice();

        @DefaultMessage("Client networks")
        String clientNetworks();

        @DefaultMessage("Networks (in CIDR notation) over which clients reach the services. Without any, all networks are used.")
        String clientNetworksNotice();

        @DefaultMessage("RDMA network pairs")
        String rdmaNetworks();

        @DefaultMessage("Pairs of networks between which RDMA is used.")
        String rdmaNetworksNotice();

        @DefaultMessage("Add network")
        String addNetwork();

        @DefaultMessage("Add network pair")
        String addNetworkPair();

        @DefaultMessage("RDMA quality of service")
        String qos();

        @DefaultMessage("Empty fields keep the cluster''s defaults.")
        String qosNotice();

        @DefaultMessage("InfiniBand traffic class (0-255)")
        String ibTrafficClass();

        @DefaultMessage("InfiniBand service level (0-15)")
        String ibServiceLevel();

        @DefaultMessage("RoCE DSCP (0-63)")
        String roceDscp();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * The last flag chooses network pairs over single networks; only the RDMA section edits pairs.
     */
    private final NetworkScopeSection serviceNetworks = new NetworkScopeSection(MESSAGES.serviceNetworks(),
            MESSAGES.serviceNetworksNotice(), MESSAGES.addNetwork(), false);
    private final NetworkScopeSection clientNetworks = new NetworkScopeSection(MESSAGES.clientNetworks(),
            MESSAGES.clientNetworksNotice(), MESSAGES.addNetwork(), false);
    private final NetworkScopeSection rdmaNetworks = new NetworkScopeSection(MESSAGES.rdmaNetworks(),
            MESSAGES.rdmaNetworksNotice(), MESSAGES.addNetworkPair(), true);
    private final IntegerBox trafficClassBox = createBox();
    private final IntegerBox serviceLevelBox = createBox();
    private final IntegerBox roceDscpBox = createBox();
    /**
     * Baseline for the QoS boxes in hasChanges; null until setData runs.
     */
    private QosSettings qos;

    public GeneralNetworkConfigTable() {
        FlowPanel panel = new FlowPanel();
        panel.addStyleName(APPStyle.getCss().configBox());
        panel.add(serviceNetworks.getTable());
        panel.add(clientNetworks.getTable());
        panel.add(rdmaNetworks.getTable());
        ConfigTable qosTable = new ConfigTable(MESSAGES.qos(), MESSAGES.qosNotice(), true);
        qosTable.addRow(new ConfigEntry(MESSAGES.ibTrafficClass(), trafficClassBox, APPStyle.getCss().marginItemAndTopLabel()));
        qosTable.addRow(new ConfigEntry(MESSAGES.ibServiceLevel(), serviceLevelBox, APPStyle.getCss().marginItemAndTopLabel()));
        qosTable.addRow(new ConfigEntry(MESSAGES.roceDscp(), roceDscpBox, APPStyle.getCss().marginItemAndTopLabel()));
        panel.add(qosTable);
        initWidget(panel);
    }

    private static IntegerBox createBox() {
        IntegerBox box = new IntegerBox();
        box.addStyleName(APPStyle.getCss().inputField());
        return box;
    }

    public void setDefaults() {
        // Loads a fresh NetworkConfig as editable, so its values become the new baseline for
        // hasChanges.
        setData(new NetworkConfig(), false);
    }

    public void setData(NetworkConfig config, boolean readOnly) {
        serviceNetworks.setData(config.getEnabledServiceNetworks(), readOnly);
        clientNetworks.setData(config.getEnabledClientNetworks(), readOnly);
        rdmaNetworks.setData(config.getRdmaNetworkPairs(), readOnly);
        // A missing QosSettings is replaced by a new one, so qos is never null after setData.
        qos = config.getQosSettings() == null ? new QosSettings() : config.getQosSettings();
        trafficClassBox.setValue(qos.getIbTrafficClass());
        serviceLevelBox.setValue(qos.getIbServiceLevel());
        roceDscpBox.setValue(qos.getRoceDscp());
        // Read-only locks the boxes here; the sections lock their own entries and hide their add
        // buttons.
        trafficClassBox.setEnabled(!readOnly);
        serviceLevelBox.setEnabled(!readOnly);
        roceDscpBox.setEnabled(!readOnly);
    }

    public boolean hasChanges() {
        // Sections compare their current entries, as sets, with what they were loaded with. The
        // QoS boxes are compared with the baseline null-safely, so clearing a box that held 4
        // counts as a change, while an empty box over a null value does not.
        return serviceNetworks.hasChanges() || clientNetworks.hasChanges() || rdmaNetworks.hasChanges()
                || !equal(qos.getIbTrafficClass(), getRdmaTrafficClass())
                || !equal(qos.getIbServiceLevel(), getRdmaServiceLevel())
                || !equal(qos.getRoceDscp(), getRoceDscp());
    }

    /**
     * Null-safe equality: two nulls are equal, and a null and a number are not.
     */
    private static boolean equal(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean isValid() {
        // The non-short-circuit & runs every check, so every invalid field gets marked even after
        // the first failure.
        return serviceNetworks.isValid() & clientNetworks.isValid() & rdmaNetworks.isValid()
                & isInRange(trafficClassBox, 255) & isInRange(serviceLevelBox, 15) & isInRange(roceDscpBox, 63);
    }

    /**
     * Empty, or a whole number from 0 to max.
     */
    private static boolean isInRange(IntegerBox box, int max) {
        boolean valid;
        try {
            Integer value = box.getValueOrThrow();
            // Empty is valid and keeps the cluster's default; with max 15, both 16 and -1 fail
            // while 0 and 15 pass.
            valid = value == null || (value >= 0 && value <= max);
        } catch (ParseException e) {
            valid = false;
        }
        // Adds the error style on failure and removes it on success, so a corrected value loses
        // the mark at the next check.
        box.setStyleName(APPStyle.getCss().labelError(), !valid);
        return valid;
    }

    /**
     * Entries come back as widgets; callers read each network from them.
     */
    public Iterable<RemovableScopeWidget> getPredefinedServiceNetworkWidgets() {
        return serviceNetworks.getEntries();
    }

    public Iterable<RemovableScopeWidget> getPredefinedClientNetworkWidgets() {
        return clientNetworks.getEntries();
    }

    public Iterable<RemovableScopeWidget> getRdmaNetworkWidgets() {
        return rdmaNetworks.getEntries();
    }

    public Integer getRdmaTrafficClass() {
        // Reads the box without marking it; isValid is what flags bad input.
        return trafficClassBox.getValue();
    }

    public Integer getRdmaServiceLevel() {
        return serviceLevelBox.getValue();
    }

    public Integer getRoceDscp() {
        return roceDscpBox.getValue();
    }
}
