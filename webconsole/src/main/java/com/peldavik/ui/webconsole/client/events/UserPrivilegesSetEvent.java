package com.peldavik.ui.webconsole.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired once the privileges of the logged-in user are known, so that views can show the parts
 * the user may see.
 */
public class UserPrivilegesSetEvent extends GwtEvent<UserPrivilegesSetEvent.Handler> {

    public interface Handler extends EventHandler {
        void onSet(UserPrivilegesSetEvent event);
    }

    public static final Type<Handler> TYPE = new Type<Handler>();

    @Override
    public Type<Handler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(Handler handler) {
        handler.onSet(this);
    }
}
