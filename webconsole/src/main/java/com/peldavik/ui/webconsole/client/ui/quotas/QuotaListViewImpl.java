/*
 * Renders quotas as list rows with entity type, target name, tenant name, a joined limits text and
 * an edit link, and passes on quotas saved in the edit dialog to its own observers. setData keeps
 * the volume list and rebuilds the rows; a row's edit link opens an EditQuotaDialog with the
 * volume descriptors matching that quota, and the dialog's saved quota is forwarded through
 * saveQuotaObservable. Header widths and row cell widths are set in two places and must stay equal
 * column by column.
 */
package com.peldavik.ui.webconsole.client.ui.quotas;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.quotas.filter.QuotaCondition;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * List of the quotas: the entity, its tenant and each limit with its usage. With full access to
 * the quotas a quota can be edited in the quota dialog.
 */
public class QuotaListViewImpl extends GenericListViewImpl implements QuotaListView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Quota> saveQuotaObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final VolumeResolver volumeResolver;
    private final TenantResolver tenantResolver;
    /**
     * Kept from the last setData so openEditDialog can find a volume's descriptor; empty until
     * then, so an earlier click finds no volume names.
     */
    private List<VolumeDescriptor> volumes = Collections.emptyList();

    @Inject
    public QuotaListViewImpl(EventBus eventBus, UserPrivileges userPrivileges, VolumeResolver volumeResolver,
            TenantResolver tenantResolver) {
        super(eventBus);
        this.userPrivileges = userPrivileges;
        this.volumeResolver = volumeResolver;
        this.tenantResolver = tenantResolver;
    }

    @Override
    public HandlerRegistration addSaveQuotaObserver(Observer<Quota> observer) {
        return saveQuotaObservable.registerObserver(observer);
    }

    @Override
    public void setData(List<Quota> quotas, List<VolumeDescriptor> volumes) {
        this.volumes = volumes;
        // reset removes the previous rows before the new rows or the empty-list label are added.
        reset();
        if (quotas.isEmpty()) {
            addListWidget(new Label(MESSAGES.noQuotas()));
            return;
        }
        for (Quota quota : quotas) {
            addListWidget(createRow(quota));
        }
    }

    @Override
    public void showFilterError(String message) {
        // The error label replaces the whole list, so no rows from before remain beside it.
        reset();
        Label error = new Label(message);
        error.addStyleName(APPStyle.getCss().labelError());
        addListWidget(error);
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // Widths 150, 300, 200, 650 and 80 must match those in createRow. Only the type and target
        // cells carry a sort state; tenant and limits cannot be sorted.
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.type(), 150, sortState(SORTBY_TYPE))
                .addCell(MESSAGES.target(), 300, sortState(SORTBY_TARGET))
                .addCell(MESSAGES.tenant(), 200)
                .addCell(MESSAGES.limits(), 650)
                .addCell("", 80)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing kept of the rendered list
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // quotas are not selectable
    }

    @Override
    protected String filterHelpText() {
        // The QuotaCondition parameter names, joined with commas, go into the HTML help text.
        return MESSAGES.filterHelpText(Joiner.on(", ").join(QuotaCondition.Parameter.getListOfImages()));
    }

    private EntryRow createRow(final Quota quota) {
        ConsumingEntity entity = quota.getEntity();
        List<String> limits = Lists.newArrayList();
        // A quota without limits gets an empty limits cell.
        if (quota.getLimits() != null) {
            for (QuotaResource limit : quota.getLimits()) {
                // Disk-space types use the decimal bytes format and the rest plain numbers; one
                // formatter serves usage and limit, so both read in the same unit.
                NumberUnitFormatter format = limit.getType().name().endsWith("DISK_SPACE")
                        ? NumberUnitFormatter.getDecimalBytesFormat()
                        : NumberUnitFormatter.getFormat(NumberUnitFormatter.UnitType.NUMBER);
                // Each entry reads resource: usage of limit, with the type name lower-cased and
                // underscores turned into spaces; entries are joined with "; ".
                limits.add(MESSAGES.limit(limit.getType().name().toLowerCase().replace('_', ' '),
                        format.format(quota.getCurrentUsageValue(limit.getType())), format.format(limit.getValue())));
            }
        }
        Label limitsLabel = new Label(Joiner.on("; ").join(limits));
        // The full limits text is repeated as the tooltip.
        limitsLabel.setTitle(limitsLabel.getText());
        Label edit = new Label(MESSAGES.edit() + SharedMessages.MESSAGES.elipsis());
        edit.addStyleName(APPStyle.getCss().clickableLabel());
        // Without full quota access the link is hidden, so no dialog can be opened from the row.
        edit.setVisible(userPrivileges.hasAccessToFeature(UiFeature.QUOTAS, AccessType.FULL));
        edit.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                openEditDialog(quota);
            }
        });
        // A null entity leaves the first three cells empty; the tenant cell is also empty when the
        // entity has no tenant identifier.
        return new EntryRow.Builder()
                .addTableLabel(new Label(entity == null ? "" : entity.getEntityType().name().toLowerCase()), 150, 0, 0)
                .addTableLabel(new Label(entity == null ? "" : QuotaListView.getTargetName(entity, volumeResolver, tenantResolver)),
                        300, 0, 0)
                .addTableLabel(new Label(entity == null || entity.getTenantId() == null ? ""
                        : tenantResolver.getTenantName(entity.getTenantId())), 200, 0, 0)
                .addTableLabel(limitsLabel, 650, 0, 0)
                .addWidget(edit, 80, 0, 0)
                .build();
    }

    private void openEditDialog(Quota quota) {
        List<VolumeDescriptor> selectedVolumes = Lists.newArrayList();
        // Only a volume quota gets descriptors; a tenant quota passes an empty list, so the dialog
        // title lists no names.
        if (quota.getEntity() != null && quota.getEntity().getEntityType() == ConsumingEntity.Type.VOLUME) {
            for (VolumeDescriptor volume : volumes) {
                // Matches each volume's UUID against the entity identifier, using the list from
                // the last setData.
                if (volume.getUuid().equals(quota.getEntity().getIdentifier())) {
                    selectedVolumes.add(volume);
                }
            }
        }
        new EditQuotaDialog(new QuotaDialogRequest(quota, QuotaDialogRequest.QuotaDialogOperationType.EDIT),
                selectedVolumes, tenantResolver, userPrivileges).addSaveQuotaObserver(new Observer<Quota>() {
                    @Override
                    public void update(Quota savedQuota) {
                        saveQuotaObservable.notifyObservers(savedQuota);
                    }
                });
    }

    private static HeaderSortState sortState(SortingCriteria criteria) {
        return new HeaderSortState.Builder()
                .sortKey(criteria.getSortKey())
                .isActive(criteria == SORTBY_TARGET)
                .isAscending(criteria.isAscending())
                .build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Filter with a query, e.g. <b>type = \"volume\"</b>, combined with <b>and</b>, "
                + "<b>or</b> and brackets.<br>Parameters: {0}")
        @Description("Help text of the filter box")
        String filterHelpText(String parameters);

        @DefaultMessage("No quotas.")
        String noQuotas();

        @DefaultMessage("Type")
        String type();

        @DefaultMessage("Target")
        String target();

        @DefaultMessage("Tenant")
        String tenant();

        @DefaultMessage("Limits")
        String limits();

        @DefaultMessage("{0}: {1} of {2}")
        String limit(String resource, String usage, String limit);

        @DefaultMessage("Edit")
        String edit();
    }
}
