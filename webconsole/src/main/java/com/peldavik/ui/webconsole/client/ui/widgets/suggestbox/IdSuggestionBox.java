package com.peldavik.ui.webconsole.client.ui.widgets.suggestbox;

import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Suggests entities by name (or by id) and turns the entered text back into the entity's id.
 */
abstract class IdSuggestionBox extends SuggestBoxXssuiStyle {

    private final boolean byName;
    private final Map<String, String> idByText = new LinkedHashMap<String, String>();

    IdSuggestionBox(boolean byName) {
        this.byName = byName;
        getValueBox().addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                showSuggestions();
            }
        });
    }

    /**
     * Offers the entities; an entity without a name is offered by its id.
     */
    void setEntries(Map<String, String> namesById) {
        idByText.clear();
        for (Map.Entry<String, String> entry : namesById.entrySet()) {
            idByText.put(displayText(entry.getKey(), entry.getValue()), entry.getKey());
        }
        MultiWordSuggestOracle oracle = (MultiWordSuggestOracle) getSuggestOracle();
        oracle.clear();
        oracle.addAll(idByText.keySet());
        oracle.setDefaultSuggestionsFromText(idByText.keySet());
    }

    private String displayText(String id, String name) {
        return byName && name != null && !name.isEmpty() ? name : id;
    }

    /**
     * Shows the entity and remembers its id.
     */
    public void setText(String id, String name) {
        String text = displayText(id, name);
        idByText.put(text, id);
        setText(text);
    }

    public void presetValueIfOnlyOneSuggestion() {
        if (idByText.size() == 1) {
            setText(idByText.keySet().iterator().next());
        }
    }

    /**
     * @return the id of the entity entered (by its name or its id), null if there is none such
     */
    String getValueAsId() {
        String text = getText().trim();
        String id = idByText.get(text);
        return id != null || !idByText.containsValue(text) ? id : text;
    }

    /**
     * @return true while the suggestion list is open and takes Enter and Escape
     */
    public boolean isKeyEventConsumer(int keyCode) {
        return isSuggestionListShowing() && (keyCode == KeyCodes.KEY_ENTER || keyCode == KeyCodes.KEY_ESCAPE);
    }
}
