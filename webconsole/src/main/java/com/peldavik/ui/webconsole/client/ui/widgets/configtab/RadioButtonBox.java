package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A group of radio buttons, each with a key and an optional widget that is shown below it while it
 * is selected. A selection by the user sends the selected key to the change observers.
 */
public class RadioButtonBox extends Composite {

    private final String groupName;
    private final FlowPanel container = new FlowPanel();
    private final Map<String, RadioButton> buttons = new LinkedHashMap<String, RadioButton>();
    private final Map<String, Widget> shownWhenSelected = new LinkedHashMap<String, Widget>();
    private final Observable<String> changeObservable = Observable.createObservable();

    public RadioButtonBox(String groupName) {
        this.groupName = groupName;
        initWidget(container);
    }

    public void addRadioButton(String label, final String key, @Nullable Widget widget, boolean selected) {
        RadioButton button = new RadioButton(groupName, label);
        button.addStyleName(APPStyle.getCss().label14_21_R());
        button.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                if (event.getValue()) {
                    setItemSelected(key, true);
                    changeObservable.notifyObservers(key);
                }
            }
        });
        buttons.put(key, button);
        container.add(button);
        if (widget != null) {
            widget.getElement().getStyle().setMarginLeft(24, Style.Unit.PX);
            shownWhenSelected.put(key, widget);
            container.add(widget);
        }
        if (selected) {
            setItemSelected(key, true);
        } else if (widget != null) {
            widget.setVisible(button.getValue());
        }
    }

    public HandlerRegistration addChangeObserver(Observer<String> observer) {
        return changeObservable.registerObserver(observer);
    }

    /**
     * @return the key of the selected button, or null when none is selected
     */
    public String getSelectedKey() {
        for (Map.Entry<String, RadioButton> entry : buttons.entrySet()) {
            if (entry.getValue().getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Selects (deselecting the others) or deselects the button of the key without notifying the
     * observers, and shows only the widget of the selected button.
     */
    public void setItemSelected(String key, boolean selected) {
        RadioButton button = buttons.get(key);
        if (button == null) {
            return;
        }
        if (selected) {
            for (RadioButton other : buttons.values()) {
                other.setValue(false);
            }
        }
        button.setValue(selected);
        for (Map.Entry<String, Widget> entry : shownWhenSelected.entrySet()) {
            entry.getValue().setVisible(buttons.get(entry.getKey()).getValue());
        }
    }

    public void setEnabled(boolean enabled) {
        for (RadioButton button : buttons.values()) {
            button.setEnabled(enabled);
        }
    }
}
