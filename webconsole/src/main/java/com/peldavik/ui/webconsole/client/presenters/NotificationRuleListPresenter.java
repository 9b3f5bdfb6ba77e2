/*
 * Lists the cluster's notification rules with a text filter applied on the client. Every refresh
 * fetches the full rule list over RPC, then keeps only the rules whose name, rule identifiers and
 * recipients contain the filter text, ignoring case. Two flags gate refreshing: active, which is
 * true between start and onStop, and accessGranted, which is set from each new place. A fetch is
 * sent only while both are true. The filter text lives only in this presenter, so it stays across
 * refreshes and new places.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.NotificationRuleListState;
import com.peldavik.ui.webconsole.client.ui.notifications.NotificationRuleListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.monitoring.rules.NotificationRule;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter of the notification rule page: the rules of the cluster, filtered by the text of the
 * filter box (the place has no filter).
 */
public class NotificationRuleListPresenter extends XssuiActivity {

    private final NotificationRuleListView view;
    private final IsWidget mainPageWidget;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    /**
     * Set in start and cleared in onStop. Refresh requests outside that window are dropped.
     */
    private boolean active;
    private boolean accessGranted;
    /**
     * An empty filter keeps every rule, since any text contains the empty string.
     */
    private String filterText = "";

    @Inject
    public NotificationRuleListPresenter(NotificationRuleListView view,
            @NotificationRuleListView.NotificationRuleListWidget IsWidget mainPageWidget,
            XssuiServiceAsync rpcService, UserPrivileges userPrivileges, RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;

        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                // The filter text is stored before refreshing, so the fetch started here already
                // uses it.
                filterText = filterAction.getValue();
                refresh();
            }
        });
        view.addRefreshObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean quiet) {
                refresh();
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(mainPageWidget);
        // active is set before refresh because refresh returns early otherwise. If no place has
        // granted access yet, this call does nothing and the load happens in
        // onNewApplicationState.
        active = true;
        view.resetScroll();
        refresh();
    }

    @Override
    public void onStop() {
        // Later filter, refresh and place events stop fetching. An answer already on its way still
        // updates the view, since the callback does not check active.
        active = false;
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The cast relies on only NotificationRuleListState places reaching this presenter.
        accessGranted = ((NotificationRuleListState) place).isAccessGranted(userPrivileges);
        if (!accessGranted) {
            view.clearAll();
            return;
        }
        refresh();
    }

    private void refresh() {
        if (!active || !accessGranted) {
            return;
        }
        view.showLoadingIndicator(true);
        rpcService.getNotificationRules(new AsyncCallback<List<NotificationRule>>() {
            @Override
            public void onFailure(Throwable caught) {
                view.showLoadingIndicator(false);
                rpcErrorHandler.handleRpcError(caught);
            }

            @Override
            public void onSuccess(List<NotificationRule> rules) {
                view.showLoadingIndicator(false);
                // The filter is trimmed and lower-cased once per answer. For example, "  Disk "
                // becomes "disk" and matches a rule named "Disk full".
                String lowerText = filterText.trim().toLowerCase();
                List<NotificationRule> filtered = new ArrayList<>();
                for (NotificationRule rule : rules) {
                    // Name, identifiers and recipients are joined with spaces, and null fields or
                    // items are skipped. Name "Disk full", identifiers [a, b] and recipients [x]
                    // give "Disk full a b x", so a filter such as "full a" matches across fields.
                    String text = Strings.nullToEmpty(rule.getName()) + " "
                            + Joiner.on(' ').skipNulls().join(nullToEmpty(rule.getRuleIdentifiers())) + " "
                            + Joiner.on(' ').skipNulls().join(nullToEmpty(rule.getRecipients()));
                    if (text.toLowerCase().contains(lowerText)) {
                        filtered.add(rule);
                    }
                }
                view.setData(filtered);
            }
        });
    }

    /**
     * A null list becomes a new empty list so the joiner has something to iterate.
     */
    private static List<String> nullToEmpty(List<String> list) {
        return list == null ? new ArrayList<String>() : list;
    }
}
