package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.events.LayoutChangeEvent;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Frame of the application: the module menu on the left, and right of it the header above the
 * content panel, in which the activity manager shows the pages. The content moves with the menu's
 * width on every LayoutChangeEvent. The notification bar is shown as a popup of its own.
 */
@Singleton
public class AppContainerWidget extends Composite {

    private final SimplePanel contentsPanel = new SimplePanel();

    @Inject
    public AppContainerWidget(@ModuleMenuView.ModuleMenuWidget IsWidget menu,
            @ModuleHeaderView.ModuleHeaderWidget IsWidget header, NotificationBar notificationBar,
            EventBus eventBus) {
        FlowPanel container = new FlowPanel();
        FlowPanel menuPanel = new FlowPanel();
        menuPanel.getElement().getStyle().setPosition(Style.Position.FIXED);
        menuPanel.getElement().getStyle().setTop(0, Style.Unit.PX);
        menuPanel.getElement().getStyle().setBottom(0, Style.Unit.PX);
        menuPanel.getElement().getStyle().setLeft(0, Style.Unit.PX);
        menuPanel.add(menu);
        container.add(menuPanel);

        final FlowPanel contentArea = new FlowPanel();
        contentArea.add(header);
        contentArea.add(contentsPanel);
        container.add(contentArea);
        initWidget(container);

        eventBus.addHandler(LayoutChangeEvent.TYPE, new LayoutChangeEvent.Handler() {
            @Override
            public void onLayoutChange(LayoutChangeEvent event) {
                contentArea.getElement().getStyle().setMarginLeft(event.getAppLayout().getContentLeftInPx(),
                        Style.Unit.PX);
            }
        });
        notificationBar.show();
    }

    public AcceptsOneWidget getContentsPanel() {
        return contentsPanel;
    }
}
