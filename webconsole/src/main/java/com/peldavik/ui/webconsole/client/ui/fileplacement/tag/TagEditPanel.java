/*
 * Edits a tag list as one comma-separated text box whose suggestions come from a predefined tag
 * set; setData writes the list joined by ", " and getTags splits the current text back into tags.
 */
package com.peldavik.ui.webconsole.client.ui.fileplacement.tag;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SuggestBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Entry of device tags, comma separated, with the known tags as suggestions.
 */
public class TagEditPanel extends Composite {

    private final MultiWordSuggestOracle oracle = new MultiWordSuggestOracle();
    private final SuggestBox tagBox = new SuggestBox(oracle);

    public TagEditPanel() {
        tagBox.addStyleName(APPStyle.getCss().inputField());
        initWidget(tagBox);
    }

    public void setPredefinedTags(@Nullable List<String> tags) {
        // Clearing first means each call replaces the previous suggestions instead of adding to
        // them; a null list leaves none.
        oracle.clear();
        if (tags != null) {
            oracle.addAll(tags);
            // The same tags also serve as the suggestions offered before anything is typed.
            oracle.setDefaultSuggestionsFromText(tags);
        }
    }

    public void setData(@Nullable List<String> tags) {
        tagBox.setValue(tags == null ? "" : Joiner.on(", ").join(tags));
    }

    /**
     * @return the tags entered, never null
     */
    public Collection<String> getTags() {
        // Splits on commas, trims each piece and drops empty ones, so " a, ,b " gives [a, b] and
        // an empty or null box gives an empty list.
        return Lists.newArrayList(Splitter.on(',').trimResults().omitEmptyStrings()
                .split(Strings.nullToEmpty(tagBox.getValue())));
    }
}
