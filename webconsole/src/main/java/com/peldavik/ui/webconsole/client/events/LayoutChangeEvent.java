/*
 * GWT event that carries an AppLayout to handlers registered under TYPE, whose onLayoutChange
 * receives the event through dispatch.
 */
package com.peldavik.ui.webconsole.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when the menu changes its width, so that the content area can move.
 */
public class LayoutChangeEvent extends GwtEvent<LayoutChangeEvent.Handler> {

    public interface Handler extends EventHandler {
        void onLayoutChange(LayoutChangeEvent event);
    }

    public static final Type<Handler> TYPE = new Type<Handler>();

    /**
     * Held by reference, so handlers see the same AppLayout object the sender built, including any
     * later changes to it.
     */
    private final AppLayout appLayout;

    public LayoutChangeEvent(AppLayout appLayout) {
        this.appLayout = appLayout;
    }

    public AppLayout getAppLayout() {
        return appLayout;
    }

    @Override
    public Type<Handler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(Handler handler) {
        handler.onLayoutChange(this);
    }
}
