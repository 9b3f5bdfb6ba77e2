package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.base.Joiner;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.Timer;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.state.ListState;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

import javax.annotation.Nullable;

/**
 * Base of the list presenters: knows whether the list is shown, so that refreshes of a hidden
 * list are skipped. The lists built with a PlaceController and the UserPrivileges also leave here
 * their current place, the refresh every 30 s, the held refresh and the observers that change the
 * place.
 */
public abstract class AbstractListPresenter extends XssuiActivity {

    // Interval of the automatic refresh
    private static final int ENTRY_TTL_MS = 30000;

    private final PlaceController placeController;
    private final UserPrivileges userPrivileges;
    private final Timer autoRefreshTimer;
    private boolean active;
    private ListState currentState;
    private String previousToken;
    private boolean holdRefresh;

    /**
     * For the lists that keep their place and their refresh timer themselves.
     */
    protected AbstractListPresenter() {
        this.placeController = null;
        this.userPrivileges = null;
        this.autoRefreshTimer = null;
    }

    /**
     * For the lists that use startList, stopList, showState and the observers below.
     */
    protected AbstractListPresenter(PlaceController placeController, UserPrivileges userPrivileges) {
        this.placeController = placeController;
        this.userPrivileges = userPrivileges;
        this.autoRefreshTimer = new Timer() {
            @Override
            public void run() {
                refresh(true); // Quiet update.
            }
        };
    }

    /**
     * Called from start(panel, eventBus) once the list is shown.
     */
    protected void start() {
        active = true;
    }

    /**
     * start() that also starts the refresh every 30 s and loads the data.
     */
    protected void startList() {
        start();
        autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
        refresh(false);
    }

    /**
     * Called from onStop().
     */
    protected void stop() {
        active = false;
    }

    /**
     * stop() that also stops the refresh every 30 s; the next rendering resets the view.
     */
    protected void stopList() {
        autoRefreshTimer.cancel();
        previousToken = null;
        stop();
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Takes the place given to onNewApplicationState and loads it; false, without a request, when
     * the user has no access to it.
     */
    protected boolean showState(ListState state) {
        currentState = state;
        if (!currentState.isAccessGranted(userPrivileges)) {
            return false;
        }
        refresh(false);
        return true;
    }

    protected ListState getCurrentState() {
        return currentState;
    }

    /**
     * False while the list is hidden or held, before its first place and without access.
     */
    protected boolean canRefresh() {
        return isActive() && !holdRefresh && currentState != null
                && currentState.isAccessGranted(userPrivileges);
    }

    /**
     * Loads the data and renders it; quiet refreshes come from timers and data changes.
     */
    protected abstract void refresh(boolean quiet);

    /**
     * True when the list must be rebuilt instead of updated: the place differs from the one of the
     * last rendering. Records the current place: call it once per rendered response.
     */
    protected boolean needViewReset() {
        boolean reset = !currentState.toString().equals(previousToken);
        previousToken = currentState.toString();
        return reset;
    }

    /**
     * Copy of a place of this list, which the observers below change and go to; the lists that use
     * them override it.
     */
    protected ListState copyPlace(Place place) {
        throw new UnsupportedOperationException();
    }

    protected Observer<Boolean> holdRefreshObserver() {
        return new Observer<Boolean>() {
            @Override
            public void update(Boolean value) {
                holdRefresh = value;
            }
        };
    }

    /**
     * Refreshes on the view's request and restarts the refresh every 30 s.
     */
    protected Observer<Boolean> refreshObserver() {
        return new Observer<Boolean>() {
            @Override
            public void update(Boolean quiet) {
                refresh(quiet);
                autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
            }
        };
    }

    /**
     * Goes to the place with the filter as typed.
     */
    protected Observer<FilterAction> filterObserver() {
        return new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                goToFilter(filterAction.getValue());
            }
        };
    }

    /**
     * The message of a filter query's error with the suggestions that the error converter built,
     * unless the message ends with them already; empty without an error.
     */
    protected static String describeFilterError(@Nullable Exception error) {
        if (error == null) {
            return "";
        }
        String suggestions = error instanceof QueryParseException
                ? Joiner.on(", ").join(((QueryParseException) error).getSuggestions()) : "";
        return suggestions.isEmpty() || error.getMessage().endsWith(suggestions) ? error.getMessage()
                : error.getMessage() + ". Expected one of: " + suggestions;
    }

    protected void goToFilter(String filter) {
        ListState state = copyPlace(placeController.getWhere());
        state.setFilter(filter);
        placeController.goTo(state);
    }

    protected Observer<SortingCriteria> sortByObserver() {
        return new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                ListState state = copyPlace(placeController.getWhere());
                state.setSortCriteria(criteria);
                placeController.goTo(state);
            }
        };
    }

    protected Observer<String> groupByObserver() {
        return new Observer<String>() {
            @Override
            public void update(String criteria) {
                ListState state = copyPlace(placeController.getWhere());
                state.setGroup(criteria);
                placeController.goTo(state);
            }
        };
    }
}
