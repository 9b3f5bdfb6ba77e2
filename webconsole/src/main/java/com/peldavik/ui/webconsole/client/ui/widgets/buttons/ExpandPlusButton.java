package com.peldavik.ui.webconsole.client.ui.widgets.buttons;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Plus/minus button that expands or collapses an entry. A click toggles the value and sends it
 * (true = expanded) to the observers.
 */
public class ExpandPlusButton extends Composite {

    /**
     * TOGGLE shows plus or minus by its value; COLLAPSE always shows minus (e.g. "collapse all").
     */
    public enum Extention {
        TOGGLE, COLLAPSE
    }

    private final Observable<Boolean> valueObservable = Observable.createObservable();
    private final Label label = new Label();
    private final Extention extention;
    private boolean value;
    private boolean enabled = true;

    public ExpandPlusButton(Extention extention) {
        this.extention = extention;
        label.addStyleName(APPStyle.getCss().labelAsIcon());
        label.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                event.stopPropagation();
                fireClick();
            }
        });
        setValue(false);
        initWidget(label);
    }

    public HandlerRegistration addValueObserver(Observer<Boolean> observer) {
        return valueObservable.registerObserver(observer);
    }

    public void setValue(boolean value) {
        this.value = value;
        label.setText(value || extention == Extention.COLLAPSE ? "\u2212" : "+");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        label.setStyleName(APPStyle.getCss().disabledLabel(), !enabled);
    }

    /**
     * Acts as a click, if enabled.
     */
    public void fireClick() {
        if (enabled) {
            setValue(!value);
            valueObservable.notifyObservers(value);
        }
    }
}
