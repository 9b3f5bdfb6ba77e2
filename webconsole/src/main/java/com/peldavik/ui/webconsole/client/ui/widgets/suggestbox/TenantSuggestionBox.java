package com.peldavik.ui.webconsole.client.ui.widgets.suggestbox;

import com.peldavik.ui.webconsole.client.data.TenantResolver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry of a tenant, by name or by id.
 */
public class TenantSuggestionBox extends IdSuggestionBox {

    public enum InputType {
        NAME, ID
    }

    public TenantSuggestionBox(InputType inputType) {
        super(inputType == InputType.NAME);
    }

    public void setOracle(Collection<String> tenantIds, TenantResolver tenantResolver) {
        Map<String, String> namesById = new LinkedHashMap<String, String>();
        for (String tenantId : tenantIds) {
            namesById.put(tenantId, tenantResolver.getTenantName(tenantId));
        }
        setEntries(namesById);
    }

    /**
     * @return the id of the tenant entered, null if no offered tenant matches
     */
    public String getValueAsTenantId() {
        return getValueAsId();
    }
}
