package com.peldavik.ui.webconsole.client.presenters;

import com.peldavik.ui.webconsole.client.XssuiActivity;

/**
 * Base of the list presenters: knows whether the list is shown, so that refreshes of a hidden
 * list are skipped.
 */
public abstract class AbstractListPresenter extends XssuiActivity {

    private boolean active;

    /**
     * Called from start(panel, eventBus) once the list is shown.
     */
    protected void start() {
        active = true;
    }

    /**
     * Called from onStop().
     */
    protected void stop() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Loads the data and renders it; quiet refreshes come from timers and data changes.
     */
    protected abstract void refresh(boolean quiet);

    /**
     * True when the list must be rebuilt instead of updated.
     */
    protected abstract boolean needViewReset();
}
