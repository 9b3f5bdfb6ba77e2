package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * The header row of a group: header labels and data context labels (e.g. a summary) in a row.
 */
public class GroupRow extends Composite {

    public static class Builder {
        private final EntryRow.Builder row = new EntryRow.Builder();

        /**
         * @param widthPx null lets the header take the rest of the row
         */
        public Builder addHeaderLabel(Widget label, Integer widthPx, int rightMargin, int leftMargin) {
            label.addStyleName(APPStyle.getCss().label14_17_M());
            return add(label, widthPx, rightMargin, leftMargin);
        }

        public Builder addDataContextLabel(Widget label, int widthPx, int rightMargin, int leftMargin) {
            label.addStyleName(APPStyle.getCss().label12_16_R_g());
            return add(label, widthPx, rightMargin, leftMargin);
        }

        private Builder add(Widget widget, Integer widthPx, int rightMargin, int leftMargin) {
            if (widget instanceof Label) {
                row.addLabel((Label) widget, widthPx, rightMargin, leftMargin);
            } else {
                row.addWidget(widget, widthPx == null ? 0 : widthPx, rightMargin, leftMargin);
            }
            return this;
        }

        public GroupRow build() {
            return new GroupRow(row.build());
        }
    }

    private GroupRow(EntryRow row) {
        initWidget(row);
    }
}
