package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The rows of a list page. Each row (placement) may belong to a pageable widget (e.g. a group: its
 * header and then its items) and carry the id of the group or item it shows.
 */
public class ListContainer extends Composite {

    private static class Placement {
        private final String pageableId;
        private final String id;
        private final Widget widget;

        Placement(String pageableId, String id, Widget widget) {
            this.pageableId = pageableId;
            this.id = id;
            this.widget = widget;
        }
    }

    private final FlowPanel panel = new FlowPanel();
    private final List<Placement> placements = new ArrayList<Placement>();

    public ListContainer() {
        initWidget(panel);
    }

    void add(String pageableId, String id, Widget widget) {
        placements.add(new Placement(pageableId, id, widget));
        panel.add(widget);
    }

    void clear() {
        placements.clear();
        panel.clear();
    }

    boolean isEmpty() {
        return panel.getWidgetCount() == 0;
    }

    /**
     * @return the ids of the rows that are (partly) inside the browser window
     */
    public Set<String> getViewPortIdSet() {
        int top = Window.getScrollTop();
        int bottom = top + Window.getClientHeight();
        Set<String> ids = new HashSet<String>();
        for (Placement placement : placements) {
            int widgetTop = placement.widget.getAbsoluteTop();
            if (placement.id != null && widgetTop < bottom && widgetTop + placement.widget.getOffsetHeight() > top) {
                ids.add(placement.id);
            }
        }
        return ids;
    }

    /**
     * Removes the rows of the pageable widget but its first one (e.g. a group's items, keeping its
     * header).
     */
    public void removeAllButFirstPlacementByPageableId(String pageableId) {
        boolean first = true;
        for (Iterator<Placement> iterator = placements.iterator(); iterator.hasNext();) {
            Placement placement = iterator.next();
            if (pageableId.equals(placement.pageableId)) {
                if (!first) {
                    panel.remove(placement.widget);
                    iterator.remove();
                }
                first = false;
            }
        }
    }
}
