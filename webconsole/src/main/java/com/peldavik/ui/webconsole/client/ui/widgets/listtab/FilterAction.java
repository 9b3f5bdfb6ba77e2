package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

/**
 * The text of a list's filter box together with what is asked of it: FORCE_QUERY applies it as it
 * is (Enter); PROMPT_QUERY checks an unfinished text as typed so far.
 */
public class FilterAction {

    public enum Action {
        FORCE_QUERY, PROMPT_QUERY
    }

    private final Action action;
    private final String value;

    public FilterAction(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
