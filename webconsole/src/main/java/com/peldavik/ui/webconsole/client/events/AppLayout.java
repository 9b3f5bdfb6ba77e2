package com.peldavik.ui.webconsole.client.events;

/**
 * Layout of the application frame carried by a {@link LayoutChangeEvent}.
 */
public class AppLayout {

    private int contentLeftInPx;

    public int getContentLeftInPx() {
        return contentLeftInPx;
    }

    public void setContentLeftInPx(int contentLeftInPx) {
        this.contentLeftInPx = contentLeftInPx;
    }
}
