/*
 * Builds the self-service account page, with sections for volume usage, user quota, group
 * membership, tenant membership and access keys. The constructor creates every section once and
 * keeps references to the inner tables and panels. The presenter then fills them through setUser,
 * setAccounting and setQuotUsage. User actions come back to the presenter through three
 * observables: sorting requests, access key create or delete requests, and navigation to the S3
 * configuration page. S3 endpoint links are written as raw anchors with ids, then looked up in the
 * live document and given click handlers.
 */
package com.peldavik.ui.webconsole.client.ui.myquobyte;

import static com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle.getCss;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserUtils;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.state.StateKey;
import com.peldavik.ui.webconsole.client.ui.config.users.AccessKeyListWidget;
import com.peldavik.ui.webconsole.client.ui.config.users.dialog.AccessKeyActionDialogBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedIcons;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.SortingRequest;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.quotas.Quota;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class MyPeldavikPageViewImpl extends Composite implements
                                                     MyPeldavikPageView {

    /**
     * Localized strings come from the WidgetMessages interface at the end of this class, with GWT
     * generating the implementation.
     */
    private static final WidgetMessages MESSAGES = GWT
            .create(WidgetMessages.class);

    /**
     * The page-specific stylesheet is created once per class; the static block injects it before
     * any instance applies these class names.
     */
    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();
    /**
     * Stem for the DOM ids of endpoint anchors, such as s3Endpoint-0 and s3Endpoint-0-browse;
     * setHtmlLink later looks these ids up again.
     */
    private static final String S3_ENDPOINT_PREFIX = "s3Endpoint";
    /**
     * Carries create and delete access key requests to the presenter; both the delete confirmation
     * and the create dialog publish here.
     */
    private final Observable<AccessKeyActionRequest> accessKeyActionRequestObservable = Observable
            .createObservable();
    /**
     * Merges sort changes from the usage and quota tables, each tagged with its own StateKey so
     * the presenter can tell them apart.
     */
    private final Observable<SortingRequest> sortByObservable = Observable
            .createObservable();
    /**
     * Fires when the user clicks the link to the S3 configuration page, shown when no S3 endpoints
     * exist and the user has the S3 feature.
     */
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable
            .createObservable();
    private VolumeResolver volumeResolver;
    private TenantResolver tenantResolver;
    private UserPrivileges userPrivileges;

    private FlowPanel container;
    private FlowPanel contentPanel;
    private FlexTableExtended grid;
    /**
     * Holds the most recently opened create dialog so a later setAccessKeyCreated call can reach
     * it; it stays null until the create label is first clicked.
     */
    private AccessKeyActionDialogBox accessKeyDialog;
    private FlowPanel groupsPanel;
    private FlowPanel tenantMembershipPanel;
    private FlowPanel accessKeyPanel;
    private AccountingTable accountingTable;
    private QuotaTable quotaTable;

    static {
        CSS.ensureInjected();
    }

    /**
     * Builds the sections in display order: usage, quota, groups, tenants, access keys, then an
     * empty grid. The resolver fields are assigned first because the table factories pass them on.
     */
    @Inject
    public MyPeldavikPageViewImpl(EventBus eventBus,
            UserPrivileges userPrivileges, VolumeResolver volumeResolver,
            TenantResolver tenantResolver) {
        this.userPrivileges = userPrivileges;
        this.volumeResolver = volumeResolver;
        this.tenantResolver = tenantResolver;
        container = new FlowPanel();
        container.setStyleName(getCss().container());

        contentPanel = new FlowPanel();
        contentPanel.setStyleName(getCss().configurationContainer());
        container.add(contentPanel);

        contentPanel.add(createVolumeUsageTable());
        contentPanel.add(createQuotaUsageTable());
        contentPanel.add(createGroupsTable());
        contentPanel.add(createTenantsTable());
        // Kept in a local variable so the privileges handler below can show or hide the whole
        // access key box; it stays visible until the first UserPrivilegesSetEvent arrives.
        final Widget accessKeyTable = createAccessKeyTable();
        contentPanel.add(accessKeyTable);

        grid = new FlexTableExtended(0);
        grid.setCellPaddingRightPx(60.0);
        contentPanel.add(grid);

        // Composite requires initWidget to be called once; the outer container is the root, so
        // clearAll removes every section while reset leaves only the outer container.
        initWidget(container);

        eventBus.addHandler(UserPrivilegesSetEvent.TYPE,
                new UserPrivilegesSetEvent.Handler() {
                    @Override
                    public void onSet(UserPrivilegesSetEvent event) {
                        // The access key box is shown if the user has either the user
                        // configuration feature or the create access keys feature.
                        boolean hasS3Access = userPrivileges.hasAccessToFeature(
                                UserPrivileges.UiFeature.USER_CONFIG)
                                || userPrivileges.hasAccessToFeature(
                                UserPrivileges.UiFeature.CREATE_ACCESS_KEYS);
                        accessKeyTable.setVisible(hasS3Access);
                    }
                });
    }

    /**
     * Returns a box with a title row and an empty accessKeyPanel; setAccessKeys fills that panel
     * on each setUser call.
     */
    private Widget createAccessKeyTable() {
        FlowPanel container = new FlowPanel();
        container.addStyleName(getCss().configBox());

        FlexTableExtended grid = new FlexTableExtended(0);
        container.add(grid);

        Label title = new Label(MESSAGES.accessKeyTitle());
        title.addStyleName(getCss().contentBoxHeader());
        grid.setWidget(0, 0, title);

        accessKeyPanel = new FlowPanel();
        grid.setWidget(1, 0, accessKeyPanel);

        return container;
    }

    /**
     * Only the panel is stored in a field; setTenantMembership fills it with the resolved tenant
     * names. The hint label sits below the grid.
     */
    private Widget createTenantsTable() {
        FlowPanel container = new FlowPanel();
        container.addStyleName(getCss().configBox());

        FlexTableExtended grid = new FlexTableExtended(0);
        container.add(grid);

        Label title = new Label(MESSAGES.myTenantMembershipTitle());
        title.addStyleName(getCss().contentBoxHeader());
        grid.setWidget(0, 0, title);

        tenantMembershipPanel = new FlowPanel();
        grid.setWidget(1, 0, tenantMembershipPanel);

        Label hint = new Label(MESSAGES.hintTenantsTable());
        hint.addStyleName(getCss().label12_18_M_g());
        hint.addStyleName(CSS.tableHint());
        container.add(hint);

        return container;
    }

    /**
     * Same layout as the tenant box, with groupsPanel filled by setGroups.
     */
    private Widget createGroupsTable() {
        FlowPanel container = new FlowPanel();
        container.addStyleName(getCss().configBox());

        FlexTableExtended grid = new FlexTableExtended(0);
        container.add(grid);

        Label title = new Label(MESSAGES.myGroupsTitle());
        title.addStyleName(getCss().contentBoxHeader());
        grid.setWidget(0, 0, title);

        groupsPanel = new FlowPanel();
        grid.setWidget(1, 0, groupsPanel);

        Label hint = new Label(MESSAGES.hintGroupsTable());
        hint.addStyleName(getCss().label12_18_M_g());
        hint.addStyleName(CSS.tableHint());
        container.add(hint);

        return container;
    }

    /**
     * Each sort click in the accounting table is re-published as a SortingRequest keyed
     * SORT_ACCOUNTING, so the presenter can store the criteria and call setAccounting again.
     */
    private Widget createVolumeUsageTable() {
        FlowPanel container = new FlowPanel();
        container.addStyleName(getCss().configBox());

        FlexTableExtended grid = new FlexTableExtended(0);
        container.add(grid);

        Label title = new Label(MESSAGES.usageTitle());
        title.addStyleName(getCss().contentBoxHeader());
        grid.setWidget(0, 0, title);

        accountingTable = new AccountingTable(volumeResolver, tenantResolver);
        accountingTable.addStyleName(CSS.accountingTable());
        accountingTable
                .addSortByObserver(new Observer<SortingCriteria>() {
                    @Override
                    public void update(SortingCriteria criteria) {
                        sortByObservable.notifyObservers(
                                new SortingRequest(StateKey.SORT_ACCOUNTING,
                                        criteria));
                    }
                });
        grid.setWidget(1, 0, accountingTable);

        return container;
    }

    /**
     * Mirrors the usage table, but sort requests are keyed SORT_QUOTA and the data arrives through
     * setQuotUsage.
     */
    private Widget createQuotaUsageTable() {
        FlowPanel container = new FlowPanel();
        container.addStyleName(getCss().configBox());

        FlexTableExtended grid = new FlexTableExtended(0);
        container.add(grid);

        Label title = new Label(MESSAGES.quotaTitle());
        title.addStyleName(getCss().contentBoxHeader());
        grid.setWidget(0, 0, title);

        quotaTable = new QuotaTable(tenantResolver);
        quotaTable.addStyleName(CSS.quotaTable());
        quotaTable.addSortByObserver(new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                sortByObservable.notifyObservers(
                        new SortingRequest(StateKey.SORT_QUOTA, criteria));
            }
        });
        grid.setWidget(1, 0, quotaTable);

        return container;
    }

    /**
     * The returned registration lets the caller remove its observer again.
     */
    @Override
    public HandlerRegistration addRequestAccessKeyActionObserver(
            Observer<AccessKeyActionRequest> observer) {
        return accessKeyActionRequestObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSortByObserver(
            final Observer<SortingRequest> observer) {
        return sortByObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(
            Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    /**
     * Clears only the section panel and leaves the outer container in place.
     */
    @Override
    public void reset() {
        contentPanel.clear();
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    /**
     * Clears everything under the root, including contentPanel; nothing in this class rebuilds the
     * sections afterwards.
     */
    @Override
    public void clearAll() {
        container.clear();
    }

    /**
     * With a null user, the group box shows the empty message and the access key box is built with
     * no keys, no tenants and no primary group, so it shows the combined missing tenant and group
     * warning. The tenant panel is not changed in that branch.
     */
    @Override
    public void setUser(UserConfiguration user, S3ProxyConfig s3Config) {
        if (user == null) {
            setGroups(null, null);
            setAccessKeys(null, null, false, null, s3Config);
        } else {
            setGroups(user.getPrimaryGroup(), user.getGroups());
            setTenantMembership(user.getMemberOfTenantIds());
            // The primary group counts as present only when it is non-null and non-empty; that
            // flag drives the create dialog and the warning choice in setAccessKeys.
            setAccessKeys(user.getAdminOfTenantIds(), user.getMemberOfTenantIds(),
                    !Strings.isNullOrEmpty(user.getPrimaryGroup()),
                    user.getAccessKeyCredentialsList(),
                    s3Config);
        }
    }

    /**
     * Does nothing until the user has opened the create dialog at least once; after that, the
     * credentials go to the most recently created dialog.
     */
    @Override
    public void setAccessKeyCreated(AccessKeyCredentials credentials) {
        if (accessKeyDialog != null) {
            accessKeyDialog.setAccessKeyCreated(credentials);
        }
    }

    /**
     * Passes the criteria along so the quota table can render the data in the order the presenter
     * chose.
     */
    @Override
    public void setQuotUsage(List<Quota> quotas,
                             SortingCriteria sortingCriteria) {
        quotaTable.setQuota(quotas, sortingCriteria);
    }

    @Override
    public void setAccounting(List<EntityUsage> volumeUsages,
                              SortingCriteria sortingCriteria) {
        accountingTable.setData(volumeUsages, sortingCriteria);
    }

    /**
     * Rebuilds the group box from scratch. It starts with the empty message and replaces it with
     * the formatted list when either the primary group or the applied list has content.
     */
    private void setGroups(@Nullable String primaryGroup, @Nullable List<String> appliedGroups) {
        groupsPanel.clear();
        final HTML groupsHtml = new HTML(MESSAGES.noGroups());
        groupsHtml.addStyleName(getCss().label14_18_R());
        groupsHtml.getElement().getStyle().setWidth(817, Style.Unit.PX);
        groupsPanel.add(groupsHtml);
        // Example: primary null with applied ["staff"] still shows the list, and primary "dev"
        // with applied null shows it too.
        if (!Strings.isNullOrEmpty(primaryGroup) ||
                (appliedGroups != null && !appliedGroups.isEmpty())) {
            groupsHtml.setHTML(UserUtils.formatUserGroups(primaryGroup, appliedGroups));
        }
        // The warning appears only when both values are present and the primary group is missing
        // from the list; a null list gives no warning even with a primary group.
        if (!Strings.isNullOrEmpty(primaryGroup) && appliedGroups != null &&
            !appliedGroups.contains(primaryGroup)) {
            final SafeHtmlBuilder warningHtmlBuilder = new SafeHtmlBuilder();
            // The group name is HTML-escaped before going into the message, because the message
            // text is appended as an HTML constant.
            HTML warningGroupsHtml = new HTML(warningHtmlBuilder
                    .appendHtmlConstant("<table><tr><td valign='top'>")
                    .append(SharedIcons.WARNING_SQUARE_ICON)
                    .appendHtmlConstant("</td>")
                    .appendHtmlConstant("<td valign='top'>"
                            + MESSAGES.primaryGroup(SafeHtmlUtils.htmlEscape(primaryGroup))
                            + "</td></tr></table>")
                    .toSafeHtml()
            );
            warningGroupsHtml.addStyleName(getCss().label14_16_R());
            warningGroupsHtml.getElement().getStyle().setMarginTop(getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
            groupsPanel.add(warningGroupsHtml);
        }
    }

    /**
     * Rebuilds the tenant box. A null or empty id list leaves the empty membership message in
     * place.
     */
    private void setTenantMembership(List<String> tenantIds) {
        tenantMembershipPanel.clear();
        final HTML tenantsHtml = new HTML(MESSAGES.noMembership());
        tenantsHtml.addStyleName(getCss().label14_18_R());
        tenantsHtml.getElement().getStyle().setWidth(817, Style.Unit.PX);
        tenantMembershipPanel.add(tenantsHtml);
        if (tenantIds != null && !tenantIds.isEmpty()) {
            List<String> tenantNames = Lists.newArrayList();
            for (String id : tenantIds) {
                // Falls back to the raw id when the resolver has no name. Example: ids
                // ["t1","t2"], where only t1 resolves to "Alpha", render as "Alpha, t2".
                String name = tenantResolver.getTenantName(id);
                String displayName = name == null ? id : name;
                tenantNames.add(displayName == null ? null : SafeHtmlUtils.htmlEscape(displayName));
            }
            // A null entry can come only from a null id; skipNulls drops it, so it leaves no stray
            // separator.
            tenantsHtml.setHTML(Joiner.on(", ").skipNulls().join(tenantNames));
        }
    }

    /**
     * Rebuilds the access key box in order: key list, create label, membership warning row, then
     * the S3 hint row. The hint's anchors are wired only after their HTML has been set.
     */
    private void setAccessKeys(final List<String> adminOfTenants,
                               final List<String> memberOfTenants,
                               final boolean hasPrimaryGroup,
                               List<AccessKeyCredentials> accessKeys, S3ProxyConfig s3Config) {
        accessKeyPanel.clear();
        grid.setCellPadding(0);
        grid.setCellSpacing(0);
        // This local grid shadows the grid field; every row below is appended to this fresh table
        // inside accessKeyPanel.
        FlexTableExtended grid = new FlexTableExtended();
        accessKeyPanel.add(grid);
        AccessKeyListWidget accessKeyList = new AccessKeyListWidget(false,
                tenantResolver);
        accessKeyList.addStyleName(CSS.accessKeyListWidget());
        // Deleting a key asks for browser confirmation first; only a confirmed delete sends a
        // request, built for the logged-in user.
        accessKeyList.addDeleteAccessKeyObserver(new Observer<String>() {
            @Override
            public void update(String accessKeyId) {
                final boolean confirm = Window
                        .confirm(MESSAGES.confirmDelete(accessKeyId));
                if (confirm) {
                    accessKeyActionRequestObservable.notifyObservers(
                            AccessKeyActionRequest
                                    .constructDeleteAccessKeyRequest(
                                            userPrivileges.getLoggedInUser(),
                                            accessKeyId));
                }
            }
        });

        // getRowCount as the row index appends after the last row, so the order of these calls
        // fixes the visual order.
        grid.setWidget(grid.getRowCount(), 0, accessKeyList);
        Label createAccessKeyLabel = new Label(MESSAGES.createAccessKey());
        createAccessKeyLabel.addStyleName(getCss().clickableLabel());

        createAccessKeyLabel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // A new dialog is created on every click, using the tenant list and primary group
                // flag captured when setAccessKeys ran, so it reflects the last setUser call.
                accessKeyDialog = new AccessKeyActionDialogBox(
                        userPrivileges.getLoggedInUser(),
                        memberOfTenants,
                        hasPrimaryGroup,
                        userPrivileges,
                        tenantResolver);
                // Requests from the dialog are forwarded unchanged to the same observable that the
                // delete action uses.
                accessKeyDialog
                        .addAccessKeyActionRequest(
                                new Observer<AccessKeyActionRequest>() {
                                    @Override
                                    public void update(
                                            AccessKeyActionRequest actionRequest) {
                                        accessKeyActionRequestObservable
                                                .notifyObservers(actionRequest);
                                    }
                                });
            }
        });
        grid.setWidget(grid.getRowCount(), 0, createAccessKeyLabel);
        // The key list gets its tenant set from userPrivileges, not from the memberOfTenants
        // argument.
        accessKeyList.setData(accessKeys,
                userPrivileges.getMemberOfTenants());

        int row = grid.getRowCount();
        final HTML warningHintHtml = new HTML();
        warningHintHtml.addStyleName(APPStyle.getCss().label14_16_R());
        warningHintHtml.getElement().getStyle().setHeight(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
        warningHintHtml.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        warningHintHtml.setVisible(false);
        grid.setWidget(row, 0, warningHintHtml);
        // A null tenant list counts as no membership, the same as an empty one.
        final boolean hasMembership = memberOfTenants != null && !memberOfTenants.isEmpty();

        final String loggedInUser = userPrivileges.getLoggedInUser();
        // The user name is escaped before it goes into the message, which is added to the builder
        // as an HTML constant.
        final String escapedUser = loggedInUser == null ? null : SafeHtmlUtils.htmlEscape(loggedInUser);
        // The icon cell is shared; each branch below appends the text cell and closes the table,
        // so the builder is completed exactly once.
        final SafeHtmlBuilder warningHtmlBuilder = new SafeHtmlBuilder();
        warningHtmlBuilder.appendHtmlConstant("<table><tr><td valign='top'>")
                .append(SharedIcons.INFO_SQUARE_ICON)
                .appendHtmlConstant("</td>");
        // The @Select key chooses the message variant: no tenant and no group, no tenant only, or
        // no group only. With both present, the row stays hidden.
        if (!hasMembership && !hasPrimaryGroup) {
            warningHintHtml.setHTML(warningHtmlBuilder
                    .appendHtmlConstant("<td valign='top'>" + MESSAGES
                            .accessKeyWarning(escapedUser,
                                    "NO_TENANT_NO_GROUP") + "</td></tr></table>")
                    .toSafeHtml()
            );
            warningHintHtml.setVisible(true);
        } else if (!hasMembership) {
            warningHintHtml.setHTML(warningHtmlBuilder
                    .appendHtmlConstant("<td valign='top'>" + MESSAGES
                            .accessKeyWarning(escapedUser,
                                    "NO_TENANT") + "</td></tr></table>")
                    .toSafeHtml()
            );
            warningHintHtml.setVisible(true);
        } else if (!hasPrimaryGroup) {
            warningHintHtml.setHTML(warningHtmlBuilder
                    .appendHtmlConstant("<td valign='top'>" + MESSAGES
                            .accessKeyWarning(escapedUser,
                                    "NO_GROUP") + "</td></tr></table>")
                    .toSafeHtml()
            );
            warningHintHtml.setVisible(true);
        } else {
            warningHintHtml.setVisible(false);
        }

        HTML hintHtml = new HTML();
        hintHtml.addStyleName(CSS.tableHint());
        hintHtml.addStyleName(APPStyle.getCss().label12_18_M_g());

        grid.setWidget(grid.getRowCount(), 0, hintHtml);
        // A null config, null host list or empty host list counts as not configured. Each path
        // through this branch returns before the endpoint loop.
        if (s3Config == null || s3Config.getHostnames() == null || s3Config.getHostnames().isEmpty()) {
            // Users with the S3 feature get an anchor to the configuration page; other users only
            // see the not configured text.
            if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.S3)) {
                final String configPageLabelId = "MY_PELDAVIK-link_to_s3_config";
                hintHtml.setHTML(MESSAGES.mountInfo(MESSAGES.s3NotConfigured()));
                String hintEndpoints = "(configure endpoints via" +
                        "&nbsp" +
                        "<a id='" + configPageLabelId + "' style='cursor:pointer; " +
                        "color:" + APPStyle.getCss().primaryActionColor() + ";'>" +
                        "S3 configuration page</a>" +
                        ")";
                // The anchor is plain markup with an id and no href; clicks do nothing until the
                // handler below is attached.
                hintHtml.setHTML(MESSAGES.mountInfo(hintEndpoints));
                // The anchor is looked up in the live document, so it is found only if this view
                // is already attached. If it is not found, the method returns without a handler.
                if (!Tools.isSuperDevMode()) {
                    final Element s3ConfigLabelDomElement = Document.get().getElementById(configPageLabelId);
                    if (s3ConfigLabelDomElement == null) {
                        return;
                    }
                    // Label.wrap adopts the existing anchor element so a GWT click handler can be
                    // attached to it.
                    final Label s3ConfigLabel = Label.wrap(s3ConfigLabelDomElement);
                    s3ConfigLabel.getElement().getStyle().setCursor(Style.Cursor.POINTER);
                    s3ConfigLabel.addClickHandler(new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            // The target carries an empty id, which points to the S3 configuration
                            // page as a whole.
                            event.preventDefault();
                            goToTargetObservable.notifyObservers(
                                    new GoToTargetObserver.Target(GoToTargetObserver.TargetType.S3, ""));
                        }
                    });
                }
            } else {
                hintHtml.setHTML(MESSAGES.mountInfo(MESSAGES.s3NotConfigured()));
            }
            return;
        }
        // s3Access collects the anchor markup in display order. linksAndTargets maps each anchor
        // id to its URL for wiring after the markup is in the page.
        List<String> s3Access = Lists.newArrayList();
        Map<String, String> linksAndTargets = Maps.newHashMap();
        int endpointCounter = 0;
        // Each hostname can yield an HTTP link (skipped only when redirectToHttps is true; null
        // counts as false) and an HTTPS link (added when the HTTPS port is non-zero). Each link
        // is built with its own endpointCounter value.
        for (String endpointPrefix : s3Config.getHostnames()) {
            // A null redirect flag is treated as false, so the HTTP link is shown.
            if (s3Config.isRedirectToHttps() == null || !s3Config.isRedirectToHttps()) {
                String url = S3ProxyConfig.combineToUrl(endpointPrefix, s3Config.getHttpPortAsPrimitive(), false);
                populateEndpointLinks(endpointCounter, s3Config, url, s3Access, linksAndTargets);
                endpointCounter++;
            }
            // An HTTPS port of zero means no HTTPS link for this hostname.
            if (s3Config.getHttpsPortAsPrimitive() != 0) {
                String url = S3ProxyConfig.combineToUrl(endpointPrefix, s3Config.getHttpsPortAsPrimitive(), true);
                populateEndpointLinks(endpointCounter, s3Config, url, s3Access, linksAndTargets);
            }
            // Example with HTTP and HTTPS on: hostname one uses ids 0 and 1, and hostname two
            // starts at 2. With only HTTPS, the ids are 0 and 1 across two hosts.
            endpointCounter++;
        }
        // The joined anchors go into mountInfo as raw HTML, and then each id is looked up and
        // given its target URL.
        hintHtml.setHTML(MESSAGES.mountInfo("via " + Joiner.on(", ").join(s3Access)));
        for (Map.Entry<String, String> linkAndTarget : linksAndTargets.entrySet()) {
            setHtmlLink(linkAndTarget.getKey(), linkAndTarget.getValue());
        }
    }

    /**
     * Adds one endpoint's anchor markup to s3Access and records each anchor id with its URL. When
     * a browser bucket is set, it adds a second browse anchor that points at the endpoint URL plus
     * the bucket name.
     */
    private void populateEndpointLinks(int endpointCounter, S3ProxyConfig s3Config, String endpointWithPort,
                                       List<String> s3Access, Map<String, String> linksAndTargets) {
        // Example: URL "h:80", counter 2 and bucket "b" map s3Endpoint-2 to "h:80" and
        // s3Endpoint-2-browse to "h:80/b".
        if (!Strings.isNullOrEmpty(s3Config.getBrowserBucketName())) {
            final String endpointId = S3_ENDPOINT_PREFIX + "-" + endpointCounter;
            final String browseId = S3_ENDPOINT_PREFIX + "-" + endpointCounter + "-browse";
            linksAndTargets.put(endpointId, endpointWithPort);
            linksAndTargets.put(browseId, endpointWithPort + "/" + s3Config.getBrowserBucketName());
            String link = "<a id='" + endpointId + "'>" + endpointWithPort + "</a>";
            link += "&nbsp(<a id='" + browseId + "'>browse</a>)";
            s3Access.add(link);
        } else {
            final String endpointId = S3_ENDPOINT_PREFIX + "-" + endpointCounter;
            String link = "<a id='" + endpointId + "'>" + endpointWithPort + "</a>";
            linksAndTargets.put(endpointId, endpointWithPort);
            s3Access.add(link);
        }
    }

    /**
     * Makes an id-tagged anchor clickable by opening href in a new browser window or tab. It does
     * nothing in super dev mode, or when the id is not in the live document.
     */
    private void setHtmlLink(String htmlId, String href) {
        if (Tools.isSuperDevMode()) {
            return;
        }
        final Element endpoint = Document.get().getElementById(htmlId);
        if (endpoint == null) {
            return;
        }
        // The anchor has no href attribute, so the pointer cursor is set here explicitly.
        Label label = Label.wrap(endpoint);
        label.getElement().getStyle().setCursor(Style.Cursor.POINTER);
        label.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                event.preventDefault();
                // Passing null as the features string leaves the new window's options to the
                // browser.
                Window.open(href, "_blank", null);
            }
        });
    }

    /**
     * Default English texts. Placeholders use {0}, and the doubled quotes in accessKeyWarning
     * produce a single literal quote in MessageFormat style.
     */
    public static interface WidgetMessages extends Messages {
        @DefaultMessage("You logged in as \"{0}\". Your user is not associated with any privileges.")
        @Description("message")
        String welcomeMessage(String userName);

        @DefaultMessage("Create access key")
        @Description("message")
        String createAccessKey();

        @DefaultMessage("You are about to delete access key \"{0}\". Are you sure?")
        @Description("Warning message")
        String confirmDelete(String accessKeyId);

        @DefaultMessage("My Groups")
        @Description("Title")
        String myGroupsTitle();

        @DefaultMessage("My Tenants")
        @Description("Title")
        String myTenantMembershipTitle();

        @DefaultMessage("My Access Keys")
        @Description("Title")
        String accessKeyTitle();

        @DefaultMessage("My Usage")
        @Description("Title")
        String usageTitle();

        @DefaultMessage("My User Quota")
        @Description("Title")
        String quotaTitle();

        /**
         * The empty default is used only for a key outside the three listed. setAccessKeys passes
         * just these three keys.
         */
        @DefaultMessage("")
        @Description("Warning message")
        @AlternateMessage({"NO_TENANT_NO_GROUP",
                "In order to create file system and S3 access keys, " +
                        "your user ''{0}'' must be a member of at least " +
                        "one tenant and have a primary group.",
                "NO_TENANT",
                "In order to create file system and S3 access keys, " +
                        "your user ''{0}'' must be a member of at least " +
                        "one tenant.",
                "NO_GROUP",
                "In order to create file system and S3 access keys, " +
                        "your user ''{0}'' must have a primary group."})
        String accessKeyWarning(String userName, @Select String alternative);

        @DefaultMessage("Logical")
        @Description("Title")
        String logical();

        @DefaultMessage("Physical")
        @Description("Title")
        String physical();

        @DefaultMessage("Files")
        @Description("Title")
        String files();

        @DefaultMessage("Currently not a member of any group")
        @Description("Label")
        String noGroups();

        @DefaultMessage("Currently not a member of any tenant")
        @Description("Label")
        String noMembership();

        /**
         * The argument is inserted into HTML markup unescaped, so callers pass HTML such as
         * anchors or "&nbsp".
         */
        @DefaultMessage("You can use access keys to access your data via:<br>" +
                "&#8226 a S3 client with endpoints {0}<br>" +
                "&#8226 file system access through an untrusted mount.peldavik client (use qinfo set-access-key)<br>" +
                "&#8226 file system access through Kubernetes CSI by providing access keys in a Kubernetes secret<br>" +
                "&#8226 API and Webconsole")
        @Description("Title")
        String mountInfo(String s3Endpoints);

        @DefaultMessage("Your membership in these groups is used for file system access control. If you create new" +
                " files and directories, they are owned by your user and primary group.")
        @Description("Title")
        String hintGroupsTable();

        @DefaultMessage("You may create access keys that associate your user with these tenants.")
        @Description("Title")
        String hintTenantsTable();

        @DefaultMessage("(S3 endpoints are not yet configured)")
        @Description("Title")
        String s3NotConfigured();

        /**
         * The caller escapes the argument before passing it, because the result is added to the
         * page as HTML.
         */
        @DefaultMessage("The group \"{0}\" is configured as primary, but is not listed in a groups.")
        @Description("Label")
        String primaryGroup(String primaryGroup);
    }

    public interface Resources extends ClientBundle {
        @Source("css/MyPeldavikPageViewImpl.css")
        Css css();

        interface Css extends CssResource {
            String quotaTable();

            String accountingTable();

            String accessKeyListWidget();

            String tableHint();
        }
    }
}
