/*
 * Two arrow labels share one Observable. A click on an enabled arrow sends true for up and false
 * for down. The setters combine each enabled flag with readOnly, so a read-only stepper keeps both
 * arrows disabled whatever callers pass. Both arrows start disabled until setEnabledUp or
 * setEnabledDown enables them.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Up and down arrows that move a rule in the order; observers get true for up. A read-only
 * stepper shows the arrows disabled.
 */
public class StepperWidget extends Composite {

    private final Observable<Boolean> clickedObservable = Observable.createObservable();
    /**
     * Unicode up and down triangles.
     */
    private final Label up = new Label("\u25B2");
    private final Label down = new Label("\u25BC");
    private final boolean readOnly;
    private boolean enabledUp;
    private boolean enabledDown;

    public StepperWidget(boolean readOnly) {
        this.readOnly = readOnly;
        FlowPanel panel = new FlowPanel();
        addArrow(panel, up, true);
        addArrow(panel, down, false);
        setEnabledUp(false);
        setEnabledDown(false);
        initWidget(panel);
    }

    public HandlerRegistration addClickedObserver(Observer<Boolean> observer) {
        return clickedObservable.registerObserver(observer);
    }

    public void setEnabledUp(boolean enabled) {
        // Example: setEnabledUp(true) on a read-only stepper stores false and leaves the arrow
        // greyed out.
        enabledUp = enabled && !readOnly;
        // setStyleName with a flag adds the disabled style when the flag is true and removes it
        // when it is false.
        up.setStyleName(APPStyle.getCss().disabledLabel(), !enabledUp);
    }

    public void setEnabledDown(boolean enabled) {
        enabledDown = enabled && !readOnly;
        down.setStyleName(APPStyle.getCss().disabledLabel(), !enabledDown);
    }

    private void addArrow(FlowPanel panel, Label arrow, final boolean isUp) {
        arrow.getElement().getStyle().setCursor(Style.Cursor.POINTER);
        arrow.getElement().getStyle().setFontSize(9, Style.Unit.PX);
        arrow.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Runs for every click, including clicks on disabled arrows, so the click never
                // reaches click handlers of enclosing widgets.
                event.stopPropagation();
                // Disabled arrows swallow clicks without notifying observers.
                if (isUp ? enabledUp : enabledDown) {
                    clickedObservable.notifyObservers(isUp);
                }
            }
        });
        panel.add(arrow);
    }
}
