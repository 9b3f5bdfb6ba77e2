/*
 * Builds a details block from its Builder: a title label, underlined by default with a thin grey
 * bottom border, then a panel holding one widget, with an optional CSS class taken from the
 * builder. The content is supplied later through setWidget.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * A titled block of the details: a title, an optional line below it, and one content widget.
 */
public class DetailsTable extends DetailsContainer {

    public static class Builder {
        /**
         * Defaults are an empty title, the line shown, and no content style.
         */
        private String title = "";
        private boolean hideHeaderLine;
        private String contentCssStyle;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder hideHeaderLine(boolean hide) {
            this.hideHeaderLine = hide;
            return this;
        }

        public Builder contentCssStyle(String style) {
            this.contentCssStyle = style;
            return this;
        }

        public DetailsTable build() {
            return new DetailsTable(this);
        }
    }

    private final SimplePanel content = new SimplePanel();

    private DetailsTable(Builder builder) {
        Label titleLabel = new Label(builder.title);
        titleLabel.addStyleName(APPStyle.getCss().labelTableBoxHeader());
        // The line is a bottom border on the title label, not a separate element.
        if (!builder.hideHeaderLine) {
            titleLabel.getElement().getStyle().setProperty("borderBottom", "1px solid " + APPStyle.getCss().gray2());
        }
        add(titleLabel);
        // A null style, which is the default, adds no class.
        if (builder.contentCssStyle != null) {
            content.addStyleName(builder.contentCssStyle);
        }
        add(content);
    }

    public void setWidget(Widget widget) {
        // The panel holds one widget, so each call replaces the previous content.
        content.setWidget(widget);
    }
}
