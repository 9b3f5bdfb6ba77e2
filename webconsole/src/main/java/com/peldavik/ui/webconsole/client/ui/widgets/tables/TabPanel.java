/*
 * Tab titles sit in row 0 of a FlexTableExtended with zero spacing and padding, one column per
 * tab, above a DeckPanel that holds the contents in the same order, so a tab's column and its deck
 * index are the same number. add appends a title and its content together. Clicking a title calls
 * selectTab with the index captured when that tab was added. selectTab shows that deck entry and
 * restyles every title.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.tables;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A row of clickable tab titles over a deck that shows the content of the selected tab.
 */
public class TabPanel extends Composite {

    private final FlexTableExtended tabBar = new FlexTableExtended(0);
    private final DeckPanel deck = new DeckPanel();

    public TabPanel() {
        FlowPanel container = new FlowPanel();
        container.add(tabBar);
        container.add(deck);
        initWidget(container);
    }

    public FlexTableExtended getTabBar() {
        return tabBar;
    }

    public void add(Widget content, String tabTitle) {
        // The deck size before adding is the new tab's index: the third tab gets 2 for both its
        // title column and its content.
        final int index = deck.getWidgetCount();
        Label title = new Label(tabTitle);
        title.addStyleName(APPStyle.getCss().clickableLabel());
        title.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                selectTab(index);
            }
        });
        tabBar.setWidget(0, index, title);
        deck.add(content);
    }

    /**
     * Shows the content of the tab and marks its title; the other titles stay clickable.
     */
    public void selectTab(int index) {
        deck.showWidget(index);
        // Each title gets or loses both styles by whether its column is the selected one, so only
        // the selected title drops the clickable style.
        for (int column = 0; column < tabBar.getCellCount(0); column++) {
            Widget title = tabBar.getWidget(0, column);
            title.setStyleName(APPStyle.getCss().label14_17_M(), column == index);
            title.setStyleName(APPStyle.getCss().clickableLabel(), column != index);
        }
    }
}
