package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Input of a duration: a number and a unit out of the enabled ones (seconds, minutes, hours, days).
 * Values are read and set in seconds.
 */
public class TimeBox extends Composite {

    private static final String[] UNIT_NAMES = {"seconds", "minutes", "hours", "days"};
    private static final long[] UNIT_SECONDS = {1L, 60L, 3600L, 86400L};

    private final TextBox valueBox = new TextBox();
    private final ListBox unitBox = new ListBox();

    /**
     * @param showUnits shows the unit selector; without it the value is in the smallest enabled unit
     */
    public TimeBox(boolean seconds, boolean minutes, boolean hours, boolean days, boolean showUnits) {
        boolean[] enabledUnits = {seconds, minutes, hours, days};
        for (int unit = 0; unit < UNIT_NAMES.length; unit++) {
            if (enabledUnits[unit]) {
                unitBox.addItem(UNIT_NAMES[unit], String.valueOf(UNIT_SECONDS[unit]));
            }
        }
        FlowPanel container = new FlowPanel();
        valueBox.addStyleName(APPStyle.getCss().inputField());
        unitBox.addStyleName(APPStyle.getCss().formBoxListBox());
        unitBox.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginItemAndTopLabel(), Style.Unit.PX);
        unitBox.setVisible(showUnits);
        container.add(valueBox);
        container.add(unitBox);
        valueBox.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        initWidget(container);
    }

    /**
     * @return the duration in seconds, or null when the box is empty or holds no whole number
     */
    public Long getLongValue() {
        String text = valueBox.getText().trim();
        if (text.isEmpty() || !text.matches("\\d+")) {
            return null;
        }
        return Long.parseLong(text) * Long.parseLong(unitBox.getSelectedValue());
    }

    /**
     * @return whether the box holds a whole number; a box that does not is marked as an error
     */
    public boolean isValid() {
        boolean valid = getLongValue() != null;
        valueBox.setStyleName(APPStyle.getCss().labelError(), !valid);
        return valid;
    }

    /**
     * @return the duration in seconds as text; an empty box gives "", other text comes back as typed
     */
    public String getValue() {
        Long seconds = getLongValue();
        return seconds == null ? valueBox.getText().trim() : String.valueOf(seconds);
    }

    /**
     * Shows the value in the largest enabled unit that holds it whole (else the smallest one),
     * and takes off an error mark.
     */
    public void setValue(long seconds) {
        int unit = 0;
        for (int index = unitBox.getItemCount() - 1; index > 0; index--) {
            if (seconds % Long.parseLong(unitBox.getValue(index)) == 0) {
                unit = index;
                break;
            }
        }
        unitBox.setSelectedIndex(unit);
        valueBox.setText(String.valueOf(seconds / Long.parseLong(unitBox.getValue(unit))));
        valueBox.removeStyleName(APPStyle.getCss().labelError());
    }

    public void setEnabled(boolean enabled) {
        valueBox.setEnabled(enabled);
        unitBox.setEnabled(enabled);
    }

    public Element getValueBoxElement() {
        return valueBox.getElement();
    }
}
