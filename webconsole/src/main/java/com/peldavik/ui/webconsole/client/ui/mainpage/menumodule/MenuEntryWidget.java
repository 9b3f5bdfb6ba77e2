/*
 * Builds a one-row menu entry from a FlexTableExtended wrapped in a FocusPanel. The row holds
 * either caller content or an icon container plus a title, and in both cases a count label and a
 * status dot after them. Each constructor fills the leading cells first and then calls init, which
 * appends the count and dot after those cells and installs the click handler. Observers registered
 * through addClickObserver hear of clicks only while the entry is enabled. The owner then drives
 * the row through setCount, setActive, setStatusIndicator and setStatusTooltip.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;

import javax.annotation.Nullable;

/**
 * One entry of the module menu: icon, title, count and a status dot; or, for the start page, any
 * content. A click notifies the click observers.
 */
public class MenuEntryWidget extends Composite {

    /**
     * Notified with null on each click of an enabled entry.
     */
    private final Observable<Void> clickObservable = Observable.createObservable();

    /**
     * The single row: column 0 holds the content or the icons, then the title in the titled form,
     * then the count and the dot.
     */
    private final FlexTableExtended row = new FlexTableExtended(0);
    /**
     * Null for content entries, which is why setActive checks it.
     */
    @Nullable
    private final MenuIconContainer icons;
    /**
     * Null for content entries; setActive then sets the font weight on the whole row instead.
     */
    @Nullable
    private final Label titleLabel;
    private final Label countLabel = new Label();
    /**
     * Stays hidden until setStatusIndicator receives a status other than GREEN.
     */
    private final HTML statusDot = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.CIRCLE).build().toSafeHtml());
    /**
     * Read by init, both for the style and inside the click handler, so it must be assigned before
     * init runs.
     */
    private final boolean disabled;

    /**
     * Entry that shows the given content instead of icon and title.
     */
    public MenuEntryWidget(Widget content) {
        this.icons = null;
        this.titleLabel = null;
        this.disabled = false;
        row.setWidget(0, 0, content);
        // init must run after the leading cells are placed, because it counts them to find the
        // next free column.
        init();
    }

    /**
     * @param disabled true for an entry that is shown but ignores clicks
     */
    public MenuEntryWidget(String title, MenuIconContainer icons, boolean disabled) {
        this.icons = icons;
        this.disabled = disabled;
        titleLabel = new Label(title);
        titleLabel.addStyleName(APPStyle.getCss().label14_21_R());
        row.setWidget(0, 0, icons);
        row.setWidget(0, 1, titleLabel);
        // The padding on the icon cell keeps the icon apart from the title.
        row.getCellFormatter().getElement(0, 0).getStyle().setPaddingRight(
                APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        init();
    }

    private void init() {
        // Gives the first free column: 1 for a content entry and 2 for a titled entry, so the
        // count and the dot always come last.
        int column = row.getCellCount(0);
        countLabel.addStyleName(APPStyle.getCss().label12_18_R_g());
        row.setWidget(0, column, countLabel);
        row.getCellFormatter().getElement(0, column).getStyle().setPaddingLeft(
                APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        statusDot.setVisible(false);
        row.setWidget(0, column + 1, statusDot);

        // The panel, not the table, carries the clickable or disabled style and receives the
        // clicks.
        FocusPanel panel = new FocusPanel(row);
        if (disabled) {
            panel.addStyleName(APPStyle.getCss().disabledLabel());
        } else {
            panel.addStyleName(APPStyle.getCss().clickableLabel());
        }
        panel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Disabled entries still receive click events, so this check is what keeps them
                // from the observers.
                if (!disabled) {
                    clickObservable.notifyObservers(null);
                }
            }
        });
        initWidget(panel);
    }

    public HandlerRegistration addClickObserver(Observer<Void> observer) {
        return clickObservable.registerObserver(observer);
    }

    public void setCount(String count) {
        countLabel.setText(count);
    }

    public void setActive(boolean active) {
        // Content entries have no icon container to switch.
        if (icons != null) {
            icons.setActive(active);
        }
        // the title's own class sets its weight, so the title is marked, not the row
        (titleLabel != null ? titleLabel : row).getElement().getStyle()
                .setFontWeight(active ? Style.FontWeight.BOLD : Style.FontWeight.NORMAL);
    }

    /**
     * GREEN hides the dot; the other colours show it.
     */
    public void setStatusIndicator(ModuleMenuView.Status status) {
        switch (status) {
        case YELLOW:
            statusDot.getElement().getStyle().setColor(APPStyle.getCss().yellow());
            break;
        case RED:
            statusDot.getElement().getStyle().setColor(APPStyle.getCss().red());
            break;
        case GRAY:
            statusDot.getElement().getStyle().setColor(APPStyle.getCss().statePanelGray());
            break;
        // GREEN lands here as well as any status not listed above; only GREEN hides the dot, so
        // any other status reaching this branch shows a green dot.
        default:
            statusDot.getElement().getStyle().setColor(APPStyle.getCss().green());
        }
        // Runs after the colour is set, so a dot that becomes visible already has its new colour.
        statusDot.setVisible(status != ModuleMenuView.Status.GREEN);
    }

    public void setStatusTooltip(String tooltip) {
        // Sets the dot's title attribute, independent of the current status and visibility.
        statusDot.setTitle(tooltip);
    }
}
