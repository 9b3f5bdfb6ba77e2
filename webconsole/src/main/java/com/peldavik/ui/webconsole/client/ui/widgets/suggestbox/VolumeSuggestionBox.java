package com.peldavik.ui.webconsole.client.ui.widgets.suggestbox;

import com.peldavik.ui.webconsole.client.data.VolumeResolver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of a volume, by name or by uuid.
 */
public class VolumeSuggestionBox extends IdSuggestionBox {

    public enum InputType {
        NAME, ID
    }

    public VolumeSuggestionBox(InputType inputType) {
        super(inputType == InputType.NAME);
    }

    public void setOracle(List<String> volumeUuids, VolumeResolver volumeResolver) {
        Map<String, String> namesById = new LinkedHashMap<String, String>();
        for (String volumeUuid : volumeUuids) {
            namesById.put(volumeUuid, volumeResolver.getVolumeName(volumeUuid));
        }
        setEntries(namesById);
    }

    /**
     * @return the uuid of the volume entered, null if no offered volume matches
     */
    public String getValueAsVolumeUuid() {
        return getValueAsId();
    }
}
