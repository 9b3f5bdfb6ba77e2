/*
 * A GWT composite that edits a byte count as a LongBox plus a unit ListBox. Without a forced unit,
 * setValue shows the count in the largest binary (1024-based) unit that divides it exactly. With a
 * forced unit, only that unit is listed, setValue disables the selector and truncates the value to
 * that unit. getLongValue multiplies the box value back by the selected unit. The CSS bundle is
 * injected once, when the class loads.
 */
package com.peldavik.ui.webconsole.client.ui.rules;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.LongBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import javax.annotation.Nullable;

/**
 * A simple GWT widget for editing parameters of type "BYTES".
 */
public class RuleBytesParameter extends Composite implements RuleParameter {
  /**
   * When no unit is forced, the list items are added in this order, so the indices 0 to 4 used by
   * setValue correspond to BYTES through TIB.
   */
  public enum Unit {
    BYTES,
    KIB,
    MIB,
    GIB,
    TIB
  }

  public interface WidgetMesssages extends Messages {
    @Messages.DefaultMessage("bytes")
    @Description("Menu entry for unit bytes.")
    String unitBytes();

    @Messages.DefaultMessage("KiB")
    @Description("Menu entry for unit kibibytes.")
    String unitKiB();

    @Messages.DefaultMessage("MiB")
    @Description("Menu entry for unit MiB.")
    String unitMiB();

    @Messages.DefaultMessage("GiB")
    @Description("Menu entry for unit GiB.")
    String unitGiB();

    @Messages.DefaultMessage("TiB")
    @Description("Menu entry for unit TiB.")
    String unitTiB();
  }

  public interface Resources extends ClientBundle {
    @Source("css/RuleParameter.css")
    RuleBytesParameter.Resources.Css css();

    interface Css extends CssResource {
      String customInputField();

      String customListBox();
    }
  }

  private static final WidgetMesssages MESSAGES =
      GWT.create(WidgetMesssages.class);
  private static final RuleBytesParameter.Resources RES =
      GWT.create(RuleBytesParameter.Resources.class);
  private static final RuleBytesParameter.Resources.Css CSS = RES.css();

  static {
    // Injects the bundle's CSS into the page before any instance applies its class names.
    CSS.ensureInjected();
  }

  private LongBox valueBox;
  private ListBox unitSelector;
  /**
   * When null, all five units are offered; otherwise the list holds only this unit.
   */
  private Unit forceUnit;

  public RuleBytesParameter() {
    this(null);
  }

  /** @param forceUnit If {@code null} then the user can select a unit. */
  public RuleBytesParameter(@Nullable Unit forceUnit) {
    this.forceUnit = forceUnit;

    HorizontalPanel panel = new HorizontalPanel();

    valueBox = new LongBox();
    valueBox.addStyleName(APPStyle.getCss().inputField());
    valueBox.addStyleName(CSS.customInputField());
    panel.add(valueBox);
    valueBox.addChangeHandler(new ChangeHandler() {
      @Override public void onChange(ChangeEvent changeEvent) {
        // Clamps an empty or negative entry to 0 whenever the user changes the box.
        if (valueBox.getValue() == null || valueBox.getValue() < 0) {
          valueBox.setValue(0L);
        }
      }
    });

    unitSelector = new ListBox();
    unitSelector.addStyleName(APPStyle.getCss().formBoxListBox());
    unitSelector.addStyleName(CSS.customListBox());
    panel.add(unitSelector);

    if (forceUnit == null) {
      unitSelector.addItem(MESSAGES.unitBytes(), Unit.BYTES.name());
      unitSelector.addItem(MESSAGES.unitKiB(), Unit.KIB.name());
      unitSelector.addItem(MESSAGES.unitMiB(), Unit.MIB.name());
      unitSelector.addItem(MESSAGES.unitGiB(), Unit.GIB.name());
      unitSelector.addItem(MESSAGES.unitTiB(), Unit.TIB.name());
    } else {
      // A single item is added, so it is always at index 0 and selected.
      switch (forceUnit) {
        case BYTES:
          unitSelector.addItem(MESSAGES.unitBytes(), Unit.BYTES.name());
          break;
        case KIB:
          unitSelector.addItem(MESSAGES.unitKiB(), Unit.KIB.name());
          break;
        case MIB:
          unitSelector.addItem(MESSAGES.unitMiB(), Unit.MIB.name());
          break;
        case GIB:
          unitSelector.addItem(MESSAGES.unitGiB(), Unit.GIB.name());
          break;
        case TIB:
          unitSelector.addItem(MESSAGES.unitTiB(), Unit.TIB.name());
          break;
        default:
          break;
      }
    }

    initWidget(panel);
  }

  @Override public boolean hasValue() {
    // An explicit 0 counts as a value; only an empty box returns false.
    return valueBox.getValue() != null;
  }

  public void setValue(Long bytes) {
    // A null count is shown as 0.
    if (bytes == null) {
      bytes = 0L;
    }
    if (forceUnit != null) {
      unitSelector.setEnabled(false);
      // Integer division truncates: with MIB forced, 1,572,864 bytes (1.5 MiB) shows as 1, and
      // getLongValue then returns 1,048,576.
      switch (forceUnit) {
        case BYTES:
          valueBox.setValue(bytes);
          break;
        case KIB:
          valueBox.setValue(bytes / 1024l);
          break;
        case MIB:
          valueBox.setValue(bytes / (1024l * 1024l));
          break;
        case GIB:
          valueBox.setValue(bytes / (1024l * 1024l * 1024l));
          break;
        case TIB:
          valueBox.setValue(bytes / (1024l * 1024l * 1024l * 1024l));
          break;
        default:
          break;
      }
      return;
    }

    // Units are tried from TiB down, and a unit is taken only if the count is at least one of it
    // and divides exactly. For example, 3,145,728 is not a multiple of a GiB but is 3 MiB, so the
    // result is 3 at index 2. 1536 is not a multiple of 1024, so it stays in bytes, and 0 falls
    // through to bytes as well.
    if (bytes / (1024l * 1024l * 1024l * 1024l) >= 1
        && bytes % (1024l * 1024l * 1024l * 1024l) == 0) {
      valueBox.setValue(bytes / (1024l * 1024l * 1024l * 1024l));
      unitSelector.setSelectedIndex(4);
    } else if (bytes / (1024l * 1024l * 1024l) >= 1
        && bytes % (1024l * 1024l * 1024l) == 0) {
      valueBox.setValue(bytes / (1024l * 1024l * 1024l));
      unitSelector.setSelectedIndex(3);
    } else if (bytes / (1024l * 1024l) >= 1
        && bytes % (1024l * 1024l) == 0) {
      valueBox.setValue(bytes / (1024l * 1024l));
      unitSelector.setSelectedIndex(2);
    } else if (bytes / (1024l) >= 1
        && bytes % (1024l) == 0) {
      valueBox.setValue(bytes / (1024l));
      unitSelector.setSelectedIndex(1);
    } else {
      valueBox.setValue(bytes);
      unitSelector.setSelectedIndex(0);
    }
  }

  @Override public void setValue(String bytesAsString) {
    // A null or unparseable string leaves bytes at 0, so the widget shows 0.
    long bytes = 0;
    try {
      bytes = Long.parseLong(bytesAsString);
    } catch (NumberFormatException ignored) {
    }
    setValue(bytes);
  }

  public String getValueAsString() {
    // Reports "0" for an empty box without writing into it, unlike getLongValue.
    if (valueBox.getValue() == null) {
      return "0";
    }
    return String.valueOf(getLongValue());
  }

  public Long getLongValue() {
    if (valueBox.getValue() == null) {
      // An empty box is filled with 0 as a side effect, so hasValue is true afterwards.
      valueBox.setValue(0L);
      return 0L;
    }
    // The unit comes from the selected item's value string, which is always a Unit name; in forced
    // mode it is the only item. The box value is a long, so the products are computed in long
    // arithmetic.
    switch (Unit.valueOf(unitSelector.getValue(unitSelector.getSelectedIndex()))) {
      case BYTES:
        return valueBox.getValue();
      case KIB:
        return valueBox.getValue() * 1024;
      case MIB:
        return valueBox.getValue() * 1024 * 1024;
      case GIB:
        return valueBox.getValue() * 1024 * 1024 * 1024;
      case TIB:
        return valueBox.getValue() * 1024 * 1024 * 1024 * 1024;
      default:
        throw new IllegalStateException("Unknown multiplier selected");
    }
  }

  public void setEnabled(boolean isEnabled) {
    // Enabling here also re-enables a selector that setValue disabled for a forced unit.
    valueBox.setEnabled(isEnabled);
    unitSelector.setEnabled(isEnabled);
  }

  public void setFocus(boolean focused) {
    valueBox.setFocus(focused);
  }

  public Element getValueBoxElement() {
    return valueBox.getElement();
  }
}
