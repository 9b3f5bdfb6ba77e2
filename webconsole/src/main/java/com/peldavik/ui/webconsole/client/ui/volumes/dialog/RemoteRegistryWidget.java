/*
 * A form section for picking a volume on a remote cluster: a text field for the cluster's
 * registries and a suggest box that lists the remote volumes as "tenant/volume". Each change to
 * the registries field first empties the volume list, then sends the parsed registries to the
 * request observers. Whoever answers calls setRemoteVolumes, which rebuilds the text-to-uuid map
 * and the suggestions. The map volumeUuidByText is the state the methods share:
 * getValueAsVolumeUuid and validate read the selection only through it, so a hand-typed text
 * counts only when it equals a key.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedIcons;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.QuestionIcon;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.SuggestBoxXssuiStyle;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The registries of a remote cluster and one of its volumes. Once registries are entered, the
 * request observers get them; the answer (setRemoteVolumes) fills the volume suggestions.
 */
public class RemoteRegistryWidget extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Remote registries")
        String registries();

        @DefaultMessage("Remote volume")
        String volume();

        @DefaultMessage("Requesting the volumes of the remote cluster...")
        String requestingVolumes();

        @DefaultMessage("Enter the registries of the remote cluster.")
        String missingRegistries();

        @DefaultMessage("Select a volume of the remote cluster.")
        String missingVolume();
    }

    /**
     * Notified with the result of getRemoteRegistries, so observers receive entries already split
     * on commas and whitespace, with empty pieces dropped.
     */
    private final Observable<List<String>> requestRemoteVolumesObservable = Observable.createObservable();
    /**
     * Keys are "tenant/volume" texts and values are volume uuids. Insertion order keeps the
     * suggestions in the order the list was given. Two volumes with the same tenant and name share
     * one key, and the later uuid replaces the earlier one.
     */
    private final Map<String, String> volumeUuidByText = new LinkedHashMap<String, String>();
    private final TextBox registriesField = new TextBox();
    private final SuggestBoxXssuiStyle volumeField = new SuggestBoxXssuiStyle();

    public RemoteRegistryWidget(int firstColumnWidthPx, int inputWidthPx, String helpText) {
        registriesField.addStyleName(APPStyle.getCss().inputField());
        registriesField.getElement().getStyle().setWidth(inputWidthPx, Style.Unit.PX);
        registriesField.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // An empty list leaves the map without keys, so the volume text is reset to "" and
                // the field is disabled until the observers' answer arrives.
                setRemoteVolumes(new ArrayList<VolumeMappingInfo>());
                requestRemoteVolumesObservable.notifyObservers(getRemoteRegistries());
            }
        });
        volumeField.addStyleName(APPStyle.getCss().inputField());
        volumeField.getValueBox().getElement().getStyle().setWidth(inputWidthPx, Style.Unit.PX);
        // Stays disabled until setRemoteVolumes supplies at least one volume.
        volumeField.setEnabled(false);
        FlowPanel registries = new FlowPanel();
        registries.add(registriesField);
        QuestionIcon help = new QuestionIcon(MESSAGES.registries(), helpText);
        help.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        registriesField.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        registries.add(help);
        FlowPanel panel = new FlowPanel();
        panel.add(new DialogBoxEntry(MESSAGES.registries(), registries, firstColumnWidthPx));
        panel.add(new DialogBoxEntry(MESSAGES.volume(), volumeField, firstColumnWidthPx));
        initWidget(panel);
    }

    public static String createSpinnerMessage() {
        // The result holds the spinner's markup, so it must be set as HTML rather than as plain
        // text.
        return SharedIcons.SPINNER.asString() + "&nbsp;" + MESSAGES.requestingVolumes();
    }

    /**
     * The observers get the entered registries; an empty list when the field was cleared.
     */
    public HandlerRegistration addRequestRemoteVolumesObserver(Observer<List<String>> observer) {
        return requestRemoteVolumesObservable.registerObserver(observer);
    }

    /**
     * @param remoteVolumes null when the remote cluster could not be reached
     */
    public void setRemoteVolumes(@Nullable List<VolumeMappingInfo> remoteVolumes) {
        // The map is rebuilt from scratch on every call; a null list is handled like an empty one.
        volumeUuidByText.clear();
        if (remoteVolumes != null) {
            for (VolumeMappingInfo volume : remoteVolumes) {
                volumeUuidByText.put(volume.getTenantName() + "/" + volume.getVolumeName(), volume.getVolumeUuid());
            }
        }
        // The cast relies on the volume field's oracle being a MultiWordSuggestOracle. Both the
        // typed suggestions and the default list shown for an empty field are replaced by the
        // current keys.
        MultiWordSuggestOracle oracle = (MultiWordSuggestOracle) volumeField.getSuggestOracle();
        oracle.clear();
        oracle.addAll(volumeUuidByText.keySet());
        oracle.setDefaultSuggestionsFromText(volumeUuidByText.keySet());
        // A selection that still exists is kept. Otherwise the only volume is chosen
        // automatically: keys {"t1/v1"} give the text "t1/v1", while zero keys or two or more keys
        // clear the text.
        if (!volumeUuidByText.containsKey(volumeField.getText())) {
            volumeField.setText(volumeUuidByText.size() == 1 ? volumeUuidByText.keySet().iterator().next() : "");
        }
        volumeField.setEnabled(!volumeUuidByText.isEmpty());
    }

    public ValidationResult validate() {
        // Registries are checked first, so the message always points at the earlier missing step.
        if (getRemoteRegistries().isEmpty()) {
            return ValidationResult.createInvalid(MESSAGES.missingRegistries());
        }
        if (getValueAsVolumeUuid() == null) {
            return ValidationResult.createInvalid(MESSAGES.missingVolume());
        }
        return ValidationResult.createValid();
    }

    /**
     * @return the uuid of the selected remote volume, null if none is selected
     */
    @Nullable
    public String getValueAsVolumeUuid() {
        // Trimming lets a text with surrounding spaces still resolve to its uuid; any text that is
        // not a key gives null.
        return volumeUuidByText.get(volumeField.getText().trim());
    }

    /**
     * @return the registries entered, separated by commas or spaces
     */
    public List<String> getRemoteRegistries() {
        List<String> registries = new ArrayList<String>();
        // For example, "a, b  c" splits into a, b and c. A leading separator yields an empty first
        // piece, and an empty field yields [""]; the isEmpty check drops both, so an empty field
        // gives an empty list.
        for (String registry : registriesField.getText().split("[,\\s]+")) {
            if (!registry.isEmpty()) {
                registries.add(registry);
            }
        }
        return registries;
    }

    public boolean isRemoteVolumeEnabled() {
        return volumeField.isEnabled();
    }

    public boolean isKeyEventConsumer(int keyCode) {
        // While the suggestion list is open, Enter and Escape act on the list, so a dialog holding
        // this widget can use this check to leave those keys to it.
        return volumeField.isSuggestionListShowing() && (keyCode == KeyCodes.KEY_ENTER || keyCode == KeyCodes.KEY_ESCAPE);
    }
}
