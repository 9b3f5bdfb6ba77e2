/*
 * On/off switch drawn with inline styles: a 32 x 16 px rounded track and a 12 px round knob.
 * render() sets the track colour, the opacity and the knob's position from the value and enabled
 * flags, and it runs after every change of either. A user click on an enabled switch flips the
 * value and notifies the observers; programmatic setSwitchOn calls notify them only when asked to.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * An on/off switch: a track with a knob on the left (off) or right (on, green). A click of the user
 * toggles it and sends the new value to the observers.
 */
public class Switch extends Composite {

    public enum Type {
        ON_OFF
    }

    /**
     * S: 32 x 16 px.
     */
    public enum SwitchSize {
        S
    }

    /**
     * The sizes below are derived from these two constants, e.g. the 8 px corner radius and the 12
     * px knob.
     */
    private static final int WIDTH_PX = 32;
    private static final int HEIGHT_PX = 16;

    private final Observable<Boolean> valueObservable = Observable.createObservable();
    private final FocusPanel track = new FocusPanel();
    private final SimplePanel knob = new SimplePanel();
    private boolean value;
    private boolean enabled = true;

    public Switch(Type type, SwitchSize size) {
        Style trackStyle = track.getElement().getStyle();
        trackStyle.setWidth(WIDTH_PX, Style.Unit.PX);
        trackStyle.setHeight(HEIGHT_PX, Style.Unit.PX);
        // A radius of half the height (8 px) rounds both ends of the track.
        trackStyle.setProperty("borderRadius", HEIGHT_PX / 2 + "px");
        trackStyle.setPosition(Style.Position.RELATIVE);
        trackStyle.setCursor(Style.Cursor.POINTER);
        Style knobStyle = knob.getElement().getStyle();
        // The knob is 4 px smaller than the track's height, so top 2 px leaves 2 px above and
        // below it.
        knobStyle.setWidth(HEIGHT_PX - 4, Style.Unit.PX);
        knobStyle.setHeight(HEIGHT_PX - 4, Style.Unit.PX);
        knobStyle.setProperty("borderRadius", "50%");
        knobStyle.setBackgroundColor("#ffffff");
        knobStyle.setPosition(Style.Position.ABSOLUTE);
        knobStyle.setTop(2, Style.Unit.PX);
        track.setWidget(knob);
        track.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (enabled) {
                    // Only user clicks go through here, and they always notify the observers.
                    setSwitchOn(!value, true);
                }
            }
        });
        render();
        initWidget(track);
    }

    /**
     * Sets the value without notifying the observers.
     */
    public void setSwitchOn(boolean on) {
        // Use for loading a stored value, so observers do not react to a change the user did not
        // make.
        setSwitchOn(on, false);
    }

    public void setSwitchOn(boolean on, boolean notifyObservers) {
        value = on;
        render();
        if (notifyObservers) {
            // Observers get the new value even when it equals the old one.
            valueObservable.notifyObservers(on);
        }
    }

    public boolean getValue() {
        return value;
    }

    /**
     * Disabling blocks only user clicks and dims the track; setSwitchOn still changes the value.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        render();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HandlerRegistration addValueChangeHandler(Observer<Boolean> observer) {
        return valueObservable.registerObserver(observer);
    }

    private void render() {
        track.getElement().getStyle().setBackgroundColor(value ? APPStyle.getCss().green() : APPStyle.getCss().statePanelGray());
        track.getElement().getStyle().setOpacity(enabled ? 1 : 0.5);
        // Off puts the knob 2 px from the left; on puts it at 32 - 16 + 2 = 18 px, so the 12 px
        // knob ends at 30, 2 px from the right edge.
        knob.getElement().getStyle().setLeft(value ? WIDTH_PX - HEIGHT_PX + 2 : 2, Style.Unit.PX);
    }
}
