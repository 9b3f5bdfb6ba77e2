/*
 * Shows per-user storage accounting as a sortable table with volume, tenant, logical bytes,
 * physical bytes and file count columns, plus a total row. setData clears the table and the
 * running totals, then keeps only usages of user entities that have a volume id and some usage,
 * turning each into a row through createRow. createRow both renders a row and adds its three
 * numbers to the totals. createTotalRow renders those totals through the same method, using a
 * synthetic usage labelled with the localized Total text.
 */
package com.peldavik.ui.webconsole.client.ui.myquobyte;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.header.TableHeaderCellWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.Table;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;

import java.util.List;

public class AccountingTable extends Table {

  public interface WidgetMessages extends Messages {
    @DefaultMessage("No usage")
    @Description("Message shown when no entries available.")
    String noAccessKeys();

    @DefaultMessage("Volume")
    @Description("Header label")
    String volumeHeader();

    @DefaultMessage("Tenant")
    @Description("Header label")
    String tenantHeaderLabel();

    @DefaultMessage("Logical bytes")
    @Description("Header label")
    String logicalHeaderLabel();

    @DefaultMessage("Physical bytes")
    @Description("Header label")
    String physicalHeaderLabel();

    @DefaultMessage("File count")
    @Description("Header label")
    String filecountHeaderLabel();

    @DefaultMessage("Total")
    @Description("Header label")
    String total();
  }

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Stylesheet bundle whose class names are applied to the header label of each column.
   */
  public interface Resources extends ClientBundle {
    @Source({"css/AccountingTable.css"})
    AccountingTable.Resources.Css css();

    public interface Css extends CssResource {
      String volumeEntry();

      String tenantEntry();

      String logicalEntry();

      String physicalEntry();

      String filecountEntry();
    }
  }

  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();

  static {
    // Injecting once in the static initializer makes the styles available before any instance
    // renders its headers.
    CSS.ensureInjected();
  }

  private VolumeResolver volumeResolver;
  private TenantResolver tenantResolver;
  /**
   * Running sums over the rows built by createRow; setData is the only place that sets them back
   * to zero.
   */
  private long totalLogicalBytes;
  private long totalPhysicalBytes;
  private long totalFilecount;

  public AccountingTable(VolumeResolver volumeResolver, TenantResolver tenantResolver) {
    super(MyPeldavikPageState.DEFAULT_SORT_ACCOUNTING);
    this.volumeResolver = volumeResolver;
    this.tenantResolver = tenantResolver;
  }

  /**
   * Resets the base table and the totals before adding rows, so the totals reflect only this data
   * set. A usage is skipped when it is null, has no entity, is not of type USER, has a null or
   * empty volume id, or reports no usage; for example a USER entry with volume id "v1" and usage
   * is kept, while one with an empty volume id is dropped. A null or empty list adds no rows, and
   * header sorting and element visibility are updated in either case.
   */
  public void setData(List<EntityUsage> usages, SortingCriteria sortBy) {
    super.reset();
    totalLogicalBytes = 0;
    totalPhysicalBytes = 0;
    totalFilecount = 0;

    if(usages == null || usages.isEmpty()) {
    } else {
      for(EntityUsage usage: usages) {
        if(usage != null && usage.getEntity() != null && usage.getEntity().getType() == Entity.Type.USER) {
          if(!Strings.isNullOrEmpty(usage.getEntity().getVolumeId()) && usage.hasUsage()) {
            super.addRow(createRow(usage));
          }
        }
      }
    }

    super.updateHeaderBySorting(sortBy);
    super.updateTableElementVisibility();
  }

  @Override
  protected void defineEmptyTableLabel(HTML htmlLabel) {
    htmlLabel.setText(MESSAGES.noAccessKeys());
  }

  @Override
  protected List<TableHeaderCellWidget> generateHeaders() {
    final List<TableHeaderCellWidget> headers = Lists.newArrayList();

    {
      TableHeaderCellWidget header =
          createHeaderCell(AccountingTable.MESSAGES.volumeHeader(), MyPeldavikPageState.SORTBY_VOLUME);

      header.addHeaderLabelStyle(CSS.volumeEntry());
      headers.add(header);
    }

    {
      TableHeaderCellWidget header =
          createHeaderCell(AccountingTable.MESSAGES.tenantHeaderLabel(), MyPeldavikPageState.SORTBY_TENANT);
      header.addHeaderLabelStyle(CSS.tenantEntry());
      headers.add(header);
    }

    {
      TableHeaderCellWidget header =
          createHeaderCell(AccountingTable.MESSAGES.logicalHeaderLabel(), MyPeldavikPageState.SORTBY_LOGICAL);
      header.addHeaderLabelStyle(CSS.logicalEntry());
      headers.add(header);
    }

    {
      TableHeaderCellWidget header =
          createHeaderCell(AccountingTable.MESSAGES.physicalHeaderLabel(), MyPeldavikPageState.SORTBY_PHYSICAL);
      header.addHeaderLabelStyle(CSS.physicalEntry());
      headers.add(header);
    }

    {
      TableHeaderCellWidget header =
          createHeaderCell(AccountingTable.MESSAGES.filecountHeaderLabel(), MyPeldavikPageState.SORTBY_FILECOUNT);
      header.addHeaderLabelStyle(CSS.filecountEntry());
      headers.add(header);
    }

    return headers;
  }

  @Override
  protected Widget createTotalRow() {
    return createRow(new EntityUsage.Builder().entity(new Entity.Builder().volumeId(MESSAGES.total()).build())
        .addUsage(new AccountingResource.Builder().type(AccountingResource.Type.LOGICAL_DISK_SPACE).value(totalLogicalBytes).build())
        .addUsage(new AccountingResource.Builder().type(AccountingResource.Type.PHYSICAL_DISK_SPACE).value(totalPhysicalBytes).build())
        .addUsage(new AccountingResource.Builder().type(AccountingResource.Type.FILE_COUNT).value(totalFilecount).build())
        .build());
  }

  /**
   * Columns are volume 194 px, tenant 195 px and three numeric columns of 135 px each, all with 8
   * px margins on both sides, so a row spans 194 + 195 + 3 × 135 + 5 × 16 = 874 px.
   */
  private Widget createRow(EntityUsage usage) {
    EntryRow.Builder row = new EntryRow.Builder();

    // Falls back to the raw volume id when the resolver gives null or empty, so a volume without a
    // resolved name still shows something.
    String volumeName = volumeResolver.getVolumeName(usage.getEntity().getVolumeId());
    row.addTableLabel(new Label(Strings.isNullOrEmpty(volumeName) ? usage.getEntity().getVolumeId() : volumeName),
        /* columnWidth */ 194, /* rightMargin */ 8, /* leftMargin */ 8);

    String tenantName = VolumeUtils.determineTenantNameOrReturnId(usage.getEntity().getTenantId(), tenantResolver);
    // A null tenant name is shown as an empty cell.
    row.addTableLabel(new Label(tenantName == null ? "" : tenantName),
        /* columnWidth */ 195, /* rightMargin */ 8, /* leftMargin */ 8);

    // Each numeric cell adds its value to the matching total before formatting; for example, rows
    // with 100 and 250 logical bytes leave totalLogicalBytes at 350. The byte columns use the
    // decimal bytes format, the file count uses the joined number format, and all three are
    // right-aligned.
    long logicalBytes = usage.getUsage(AccountingResource.Type.LOGICAL_DISK_SPACE);
    totalLogicalBytes += logicalBytes;
    Label logicalBytesLabel =
        new Label(NumberUnitFormatter.getDecimalBytesFormat().format(logicalBytes));
    logicalBytesLabel.addStyleName(APPStyle.getCss().labelAlignRight());
    row.addTableLabel(logicalBytesLabel,
        /* columnWidth */ 135, /* rightMargin */ 8, /* leftMargin */ 8);

    long physicalBytes = usage.getUsage(AccountingResource.Type.PHYSICAL_DISK_SPACE);
    totalPhysicalBytes += physicalBytes;
    Label physicalBytesLabel =
        new Label(NumberUnitFormatter.getDecimalBytesFormat().format(physicalBytes));
    physicalBytesLabel.addStyleName(APPStyle.getCss().labelAlignRight());
    row.addTableLabel(physicalBytesLabel,
        /* columnWidth */ 135, /* rightMargin */ 8, /* leftMargin */ 8);

    long filecount = usage.getUsage(AccountingResource.Type.FILE_COUNT);
    totalFilecount += filecount;
    Label filecountLabel =
        new Label(NumberUnitFormatter.getNumberJoinedFormat().format(filecount));
    filecountLabel.addStyleName(APPStyle.getCss().labelAlignRight());
    row.addTableLabel(filecountLabel,
        /* columnWidth */ 135, /* rightMargin */ 8, /* leftMargin */ 8);

    return row.build();
  }
}
