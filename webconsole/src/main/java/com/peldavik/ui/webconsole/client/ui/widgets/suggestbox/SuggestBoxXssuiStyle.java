package com.peldavik.ui.webconsole.client.ui.widgets.suggestbox;

import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SuggestBox;

/**
 * SuggestBox of the console, with a MultiWordSuggestOracle.
 */
public class SuggestBoxXssuiStyle extends SuggestBox {

    public SuggestBoxXssuiStyle() {
        super(new MultiWordSuggestOracle());
    }

    /**
     * Opens the suggestion list for the current text (for an empty text, the default suggestions).
     */
    public void showSuggestions() {
        showSuggestionList();
    }
}
