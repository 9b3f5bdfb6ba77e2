package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Renders a (grouped) list into a ListContainer page by page: first PAGE_SIZE items, and one more
 * page each time the window is scrolled near the end of the list. Every render rebuilds the rows
 * from the current data, so they always show it.
 *
 * @param <T> type of the list items
 */
public abstract class InfiniteScrollEngine<T> {

    static final int PAGE_SIZE = 100;
    private static final int SCROLL_THRESHOLD_PX = 200;

    private final ListContainer listContainer;
    private final String pageablePrefix;
    private final Set<String> renderedItemIds = new HashSet<String>();
    private int limit = PAGE_SIZE;
    private boolean moreItems;

    public InfiniteScrollEngine(ListContainer listContainer, String pageablePrefix) {
        this.listContainer = listContainer;
        this.pageablePrefix = pageablePrefix;
    }

    protected abstract String defineGroupId(T item);

    protected abstract String defineItemId(T item);

    protected abstract void onFirstElementRemove(String itemId);

    protected abstract void onLastElementRemove(String itemId);

    protected abstract boolean hasGroupHeader();

    protected abstract boolean isToHideItemsOfPageableWidget(String groupId, T item);

    protected abstract Widget renderAndSetGroupEntry(String groupId, T item);

    protected abstract Widget renderAndSetItemEntry(String itemId, T item);

    protected abstract void afterProcessOnNewData();

    protected abstract void beforeRenderOnScrollPosition();

    /**
     * Starts over with new data (e.g. after a filter change): removes all rows and goes back to
     * the first page.
     */
    public void processOnNewData(Iterable<T> items, Set<String> itemIds, Collection<String> groupIds) {
        for (String itemId : renderedItemIds) {
            onLastElementRemove(itemId);
        }
        renderedItemIds.clear();
        listContainer.clear();
        limit = PAGE_SIZE;
        afterProcessOnNewData();
    }

    /**
     * Renders the items up to the current page limit; items of a group whose items are hidden only
     * show the group header.
     */
    public void render(Iterable<T> items) {
        listContainer.clear();
        renderedItemIds.clear();
        Set<String> renderedGroups = new HashSet<String>();
        int count = 0;
        moreItems = false;
        for (T item : items) {
            if (count == limit) {
                moreItems = true;
                break;
            }
            String groupId = defineGroupId(item);
            String pageableId = pageablePrefix + groupId;
            if (hasGroupHeader()) {
                if (renderedGroups.add(groupId)) {
                    listContainer.add(pageableId, groupId, renderAndSetGroupEntry(groupId, item));
                }
                if (isToHideItemsOfPageableWidget(groupId, item)) {
                    continue;
                }
            }
            String itemId = defineItemId(item);
            listContainer.add(pageableId, itemId, renderAndSetItemEntry(itemId, item));
            renderedItemIds.add(itemId);
            count++;
        }
    }

    /**
     * Renders the next page when the window is scrolled near the end of the list.
     */
    public void maybeRenderOnScrollEvent(Iterable<T> items) {
        int scrollBottom = Window.getScrollTop() + Window.getClientHeight();
        if (moreItems && scrollBottom >= Document.get().getScrollHeight() - SCROLL_THRESHOLD_PX) {
            limit += PAGE_SIZE;
            beforeRenderOnScrollPosition();
            render(items);
        }
    }
}
