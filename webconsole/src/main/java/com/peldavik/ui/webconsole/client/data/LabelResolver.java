package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.labels.Label;

import java.util.Collection;

/**
 * Looks up the labels of tenants and volumes.
 */
public interface LabelResolver {

    /**
     * @param lowerCaseText the text to look for, in lower case
     * @param partialMatch true: a label name containing the text matches; false: only a label name
     *                     equal to it does (both ignoring case)
     */
    boolean labelsForEntityContainsName(String entityId, String lowerCaseText, boolean partialMatch);

    /**
     * @return the labels of the tenant or volume, empty if it has none
     */
    Collection<Label> getLabelsByEntityId(String entityId);

    Collection<String> getVolumeLabelNames();

    Collection<String> getTenantLabelNames();
}
