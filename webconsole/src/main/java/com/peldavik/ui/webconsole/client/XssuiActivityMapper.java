package com.peldavik.ui.webconsole.client;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.activity.shared.ActivityMapper;
import com.google.gwt.place.shared.Place;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each place class to its presenter and hands the place to it.
 */
public class XssuiActivityMapper implements ActivityMapper {

    private final Map<Class<? extends Place>, XssuiActivity> activities = new HashMap<>();

    public void registerActivity(XssuiActivity presenter, Class<? extends Place> placeClass) {
        activities.put(placeClass, presenter);
    }

    /**
     * The presenter gets the place before it is returned; null for a place without a presenter.
     */
    @Override
    public Activity getActivity(Place place) {
        XssuiActivity activity = activities.get(place.getClass());
        if (activity != null) {
            activity.onNewApplicationState(place);
        }
        return activity;
    }
}
