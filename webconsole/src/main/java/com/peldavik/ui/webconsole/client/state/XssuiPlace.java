package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.Place;
import com.peldavik.ui.webconsole.client.UserPrivileges;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every place of the application. toString() gives the history token that the place's
 * Tokenizer writes; a place without parameters has the empty token.
 */
public abstract class XssuiPlace extends Place {

    private static final String PARAMETER_SEPARATOR = "&";
    private static final String VALUE_SEPARATOR = "=";

    /**
     * Presenters clear their view instead of loading data when this returns false.
     */
    public abstract boolean isAccessGranted(UserPrivileges privileges);

    @Override
    public String toString() {
        return "";
    }

    /**
     * Writes the parameters as "key=value&key=value". Separators inside a value are escaped, so
     * readParameters gives back exactly the map written here.
     */
    protected static String writeParameters(Map<String, String> parameters) {
        StringBuilder token = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (token.length() > 0) {
                token.append(PARAMETER_SEPARATOR);
            }
            token.append(parameter.getKey()).append(VALUE_SEPARATOR).append(escape(parameter.getValue()));
        }
        return token.toString();
    }

    /**
     * Reads a token written by writeParameters. Parts without a key and value are skipped.
     */
    protected static Map<String, String> readParameters(String token) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (token == null) {
            return parameters;
        }
        for (String parameter : token.split(PARAMETER_SEPARATOR)) {
            int index = parameter.indexOf(VALUE_SEPARATOR);
            if (index > 0) {
                parameters.put(parameter.substring(0, index), unescape(parameter.substring(index + 1)));
            }
        }
        return parameters;
    }

    /**
     * Escapes the characters that separate parameters, values and list elements.
     */
    protected static String escape(String value) {
        return value.replace("%", "%25").replace("&", "%26").replace("=", "%3D").replace(",", "%2C");
    }

    protected static String unescape(String value) {
        return value.replace("%2C", ",").replace("%3D", "=").replace("%26", "&").replace("%25", "%");
    }
}
