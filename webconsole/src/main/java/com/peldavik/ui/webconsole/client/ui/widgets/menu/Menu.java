/*
 * Drop-down menu widget: a click on the opener rebuilds the entry list from generateMenuEntries(),
 * fires an OpenEvent and shows the list in an auto-hiding popup placed below the opener, or above
 * it when there is no room below. Choosing an enabled entry hides the popup, which fires the
 * menu's CloseEvent, and then fires a ValueChangeEvent with the entry's key. Subclasses supply the
 * opener's content and the entries, and they can add behaviour to the opener through getOpener().
 */
package com.peldavik.ui.webconsole.client.ui.widgets.menu;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import java.util.List;

/**
 * Drop-down menu: a click on the opener shows the entries that generateMenuEntries() gives at that
 * moment. Choosing an enabled entry closes the menu and fires a ValueChangeEvent with its key.
 */
public abstract class Menu extends Composite
        implements HasValueChangeHandlers<MenuKey>, HasOpenHandlers<Menu>, HasCloseHandlers<Menu> {

    private final FocusPanel opener = new FocusPanel();
    /**
     * With auto-hide on, a click outside the popup closes it, which also fires the menu's
     * CloseEvent through the handler added in the constructor.
     */
    private final PopupPanel popup = new PopupPanel(true);
    private final boolean alignRight;
    /**
     * While this is false, clicks on the opener open nothing; it is changed only by setEnabled.
     */
    private boolean enabled = true;

    /**
     * @param alignRight aligns the right edges of the menu and the opener
     */
    protected Menu(Widget openerContent, boolean alignRight) {
        this.alignRight = alignRight;
        opener.setWidget(openerContent);
        opener.getElement().getStyle().setCursor(Style.Cursor.POINTER);
        opener.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        opener.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Keeps the opener's click from reaching click handlers of the widgets that
                // contain the menu, so opening the menu triggers nothing else.
                event.stopPropagation();
                if (enabled) {
                    open();
                }
            }
        });
        popup.addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(CloseEvent<PopupPanel> event) {
                // Passes the popup's close on as this menu's CloseEvent, whether the popup closed
                // by an entry click or by auto-hide.
                CloseEvent.fire(Menu.this, Menu.this);
            }
        });
        initWidget(opener);
    }

    /**
     * Called each time the menu opens.
     */
    protected abstract List<MenuEntry> generateMenuEntries();

    /**
     * Lets subclasses reach the FocusPanel that wraps the opener content, e.g. to add mouse
     * handlers to it or to read back the widget passed to the constructor.
     */
    protected FocusPanel getOpener() {
        return opener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Dims the opener to half opacity while it is disabled, as the only visible sign that
        // clicks are ignored.
        opener.getElement().getStyle().setOpacity(enabled ? 1 : 0.5);
    }

    private void open() {
        // A new list is built on each open, so entries reflect the state at that moment;
        // popup.setWidget below replaces the previous list.
        FlowPanel list = new FlowPanel();
        list.addStyleName(APPStyle.getCss().subMenuWidget());
        for (final MenuEntry entry : generateMenuEntries()) {
            // A separator entry becomes a styled line with no text and no click handler, whatever
            // its text or enabled flag.
            if (entry.getKey() == MenuConstantKey.SEPARATOR) {
                SimplePanel separator = new SimplePanel();
                separator.addStyleName(APPStyle.getCss().subMenuGroupSeparator());
                list.add(separator);
                continue;
            }
            Label item = new Label(entry.getText());
            item.addStyleName(APPStyle.getCss().submenueEntryContainer());
            item.addStyleName(entry.isEnabled() ? APPStyle.getCss().label14_21_R() : APPStyle.getCss().disabledLabel());
            // A disabled entry is drawn in the disabled style and gets no handler, so clicking it
            // neither closes the menu nor fires a value.
            if (entry.isEnabled()) {
                item.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        // Hiding first means handlers see the menu's CloseEvent before the
                        // ValueChangeEvent for the chosen key.
                        popup.hide();
                        ValueChangeEvent.fire(Menu.this, entry.getKey());
                    }
                });
            }
            list.add(item);
        }
        popup.setWidget(list);
        // Fired after the entries are built but before the popup is positioned and shown.
        OpenEvent.fire(this, this);
        popup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            @Override
            public void setPosition(int width, int height) {
                // For example, an opener at left 500 and 100 px wide with a 180 px popup gives
                // left 500 + 100 - 180 = 420 when right-aligned, so both right edges sit at 600;
                // otherwise left stays 500.
                int left = opener.getAbsoluteLeft() + (alignRight ? opener.getOffsetWidth() - width : 0);
                int top = opener.getAbsoluteTop() + opener.getOffsetHeight();
                // an opener near the window's bottom (the side bar's menus) opens the menu above it
                if (top + height > Window.getScrollTop() + Window.getClientHeight()) {
                    // For example, with scroll top 0 and window height 800, an opener at top 760
                    // and 30 px high gives 790; a 200 px popup would end at 990, so it moves up to
                    // 760 - 200 = 560, and never above 0.
                    top = Math.max(0, opener.getAbsoluteTop() - height);
                }
                // A right-aligned popup wider than the opener's right edge would get a negative
                // left, so left is clipped to 0.
                popup.setPopupPosition(Math.max(0, left), top);
            }
        });
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<MenuKey> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }

    @Override
    public HandlerRegistration addOpenHandler(OpenHandler<Menu> handler) {
        return addHandler(handler, OpenEvent.getType());
    }

    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<Menu> handler) {
        return addHandler(handler, CloseEvent.getType());
    }
}
