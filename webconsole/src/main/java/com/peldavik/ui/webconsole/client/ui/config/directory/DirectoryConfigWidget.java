package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.gwt.event.shared.HandlerRegistration;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

/**
 * Editor of one directory's configuration, an entry of a DirectoryConfigScopeContainer.
 *
 * @param <T> the configuration edited
 */
public interface DirectoryConfigWidget<T> extends RemovableScopeWidget {

    /**
     * Observers receive the user to test the entry's current configuration with.
     */
    HandlerRegistration addTestConfigObserver(Observer<UserParameter> observer);

    /**
     * Observers are told after each edit whether the edits need a successful test before saving.
     */
    HandlerRegistration addChangeEntriesObserver(Observer<Boolean> observer);

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    void setData(T config, boolean readOnly);

    T extractConfig();

    boolean isValid();

    boolean hasChanges();

    boolean hasChangesWhichNeedVerificationByUser();
}
