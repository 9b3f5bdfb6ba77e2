/*
 * Wires a list page's filter box, help icon, refresh button and list header to observables, and
 * keeps the rendered list in a ListContainer. Keys in the filter box are split by phase: a
 * key-down of Enter sends the trimmed text as a filter, and a key-up of any other key sends the
 * untrimmed text up to the caret as a prompt. Sort and refresh registrations are forwarded to the
 * header and the refresh button. reset and clearAll empty the list before the page drops its own
 * state.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.QuestionIcon;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

/**
 * Base of the list pages: a tool bar (filter box with its help, refresh button, and the tools the
 * page adds), the list header that generateListHeader builds (called from this constructor), and
 * the list. Enter in the filter box sends its text as FORCE_QUERY to the filter observers; each
 * other key sends the text up to the caret as PROMPT_QUERY to the prompt observers, whose answer
 * showFilterPrompt shows below the tool bar.
 */
public abstract class GenericListViewImpl extends Composite {

    /**
     * The page tells here whether list refreshes are to be held (true, e.g. while a menu is open)
     * or may go on (false).
     */
    protected final Observable<Boolean> holdRefreshListObservable = Observable.createObservable();

    /**
     * Applying a filter and prompting for one use separate observables, so each can have its own
     * listeners.
     */
    private final Observable<FilterAction> filterObservable = Observable.createObservable();
    private final Observable<FilterAction> promptObservable = Observable.createObservable();
    private final FlowPanel tools = new FlowPanel();
    private final TextBox filterBox = new TextBox();
    private final Label filterPrompt = new Label();
    private final RefreshButton refreshButton = new RefreshButton();
    private final ListTabHeader header;
    private final ListContainer listContainer = new ListContainer();

    public GenericListViewImpl(EventBus eventBus) {
        FlowPanel container = new FlowPanel();
        FlowPanel toolsParent = new FlowPanel();
        toolsParent.addStyleName(APPStyle.getCss().toolsContainerParent());
        tools.addStyleName(APPStyle.getCss().toolsContainer());
        filterBox.addStyleName(APPStyle.getCss().inputField());
        filterBox.getElement().getStyle().setWidth(400, Style.Unit.PX);
        filterBox.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                // Enter is caught on key-down and ignored on key-up, so one press sends only a
                // FORCE_QUERY and never a prompt as well.
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    filterObservable.notifyObservers(new FilterAction(FilterAction.Action.FORCE_QUERY,
                            filterBox.getText().trim()));
                }
            }
        });
        filterBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                // Every key-up except Enter sends a prompt, including caret moves with the arrow
                // keys, because the text sent stops at the caret. For example, the text status:run
                // with the caret after stat sends stat.
                if (event.getNativeKeyCode() != KeyCodes.KEY_ENTER) {
                    promptObservable.notifyObservers(new FilterAction(FilterAction.Action.PROMPT_QUERY,
                            filterBox.getText().substring(0, filterBox.getCursorPos())));
                }
            }
        });
        // The order of these calls fixes the tool bar order, so tools a page adds later sit to the
        // right of the refresh button.
        addToolsWidget(filterBox);
        addToolsWidget(new QuestionIcon("Filter", filterHelpText()));
        addToolsWidget(refreshButton);
        toolsParent.add(tools);
        filterPrompt.addStyleName(APPStyle.getCss().label12_18_R_g());
        filterPrompt.getElement().getStyle().setPaddingLeft(16, Style.Unit.PX);
        toolsParent.add(filterPrompt);
        container.add(toolsParent);
        // filterHelpText and generateListHeader run inside this constructor, before any subclass
        // field initializers, so implementations must not rely on subclass fields.
        header = generateListHeader();
        container.add(header);
        container.add(listContainer);
        initWidget(container);
    }

    protected abstract ListTabHeader generateListHeader();

    /**
     * Drops what the page keeps of the rendered list.
     */
    protected abstract void handleViewReset();

    protected abstract void setAllSelected(boolean selected);

    protected abstract String filterHelpText();

    protected void addToolsWidget(Widget widget) {
        // Inline-block display with middle alignment keeps the tools on one line, centred
        // vertically against the filter box.
        widget.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        widget.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
        widget.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        tools.add(widget);
    }

    protected void addListWidget(Widget widget) {
        listContainer.add(null, null, widget);
    }

    protected boolean listContainerIsEmpty() {
        return listContainer.isEmpty();
    }

    protected ListContainer getListContainer() {
        return listContainer;
    }

    protected boolean filterBoxIsEmpty() {
        // The text is trimmed, so a box holding only spaces counts as empty, matching the trimmed
        // FORCE_QUERY text.
        return filterBox.getText().trim().isEmpty();
    }

    protected boolean filterBoxContains(String text, boolean ignoreCase) {
        // Unlike filterBoxIsEmpty, this checks the untrimmed text; with ignoreCase, both sides are
        // lower-cased before comparing.
        return ignoreCase ? filterBox.getText().toLowerCase().contains(text.toLowerCase())
                : filterBox.getText().contains(text);
    }

    public void setFilter(String filter) {
        // null becomes an empty box. Setting the text fires no key event, so no filter or prompt
        // observer hears of it, and the old prompt is cleared.
        filterBox.setText(filter == null ? "" : filter);
        showFilterPrompt("");
    }

    public void showFilterPrompt(String prompt) {
        filterPrompt.setText(prompt);
    }

    public HandlerRegistration addFilterObserver(Observer<FilterAction> observer) {
        return filterObservable.registerObserver(observer);
    }

    public HandlerRegistration addFilterPromptObserver(Observer<FilterAction> observer) {
        return promptObservable.registerObserver(observer);
    }

    public HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer) {
        return header.addSortByObserver(observer);
    }

    /**
     * Marks the column of the sorting, e.g. the one the place gives.
     */
    public void setSorting(SortingCriteria sort) {
        // This only marks the column; unlike a header click, it notifies no sort observer. sort
        // must not be null.
        header.updateSorting(sort);
    }

    public HandlerRegistration addRefreshObserver(Observer<Boolean> observer) {
        return refreshButton.addRefreshObserver(observer);
    }

    public HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer) {
        return holdRefreshListObservable.registerObserver(observer);
    }

    public void showLoadingIndicator(boolean loading) {
        refreshButton.setLoading(loading);
    }

    /**
     * Empties the list.
     */
    public void reset() {
        // The list is emptied before the page drops its own view state.
        listContainer.clear();
        handleViewReset();
    }

    /**
     * Empties the list and the filter box.
     */
    public void clearAll() {
        reset();
        // Clears the box and its prompt without notifying the filter observers.
        setFilter("");
    }

    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    public void resetSelection() {
        // Asks the page to deselect its entries.
        setAllSelected(false);
    }
}
