package com.peldavik.ui.webconsole.client;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.place.shared.Place;

/**
 * Base of the presenters. Each presenter is one singleton for all places of its class, so the
 * activity manager starts it only when its page is entered; every place, also a later one of the
 * same class, reaches it through onNewApplicationState.
 */
public abstract class XssuiActivity extends AbstractActivity {

    /**
     * Called by XssuiActivityMapper with each place that this presenter is registered for.
     */
    public abstract void onNewApplicationState(Place place);
}
