/*
 * Builds a titled configuration section as a GWT composite: a title label, an optional HTML
 * notice, and a table whose rows each hold one widget in the first column. The two shorter
 * constructors default to an H2 header, and the notice can be set at construction or later through
 * setNotice.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.common.base.Strings;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

import javax.annotation.Nullable;

public class ConfigTable extends Composite {

  private FlowPanel container;
  private Label titleLabel;
  private HTML noticeLabel;
  private FlexTableExtended table;

  public enum Header {
    H1,
    H2
  };

  public ConfigTable(String title, String text) {
    this(title, text, Header.H2, false);
  }

  public ConfigTable(String title, String text, boolean isTitleDivGray) {
    this(title, text, Header.H2, isTitleDivGray);
  }

  /**
   * H1 gets the content-box header style and H2 gets the table-box header style; the gray flag
   * changes only the title's text colour. initWidget is called last, after the panel is filled.
   */
  public ConfigTable(String title, @Nullable String text, Header header, boolean isTitleDivGray) {
    container = new FlowPanel();

    titleLabel = new Label(title);
    switch (header) {
      case H1:
        titleLabel.addStyleName(APPStyle.getCss().contentBoxHeader());
        break;
      case H2:
        titleLabel.addStyleName(APPStyle.getCss().tableBoxHeader());
        break;
      default:
        break;
    }

    if (isTitleDivGray) {
      titleLabel.getElement().getStyle().setColor(APPStyle.getCss().gray1());
    }
    container.add(titleLabel);

    if (text != null && !text.isEmpty()) {
      addNotice(text);
    }

    table = new FlexTableExtended(0);
    container.add(table);

    initWidget(container);
  }

  /**
   * Appends at index getRowCount, so rows stack in the order of the calls; each widget gets the
   * top margin set for spacing between entries.
   */
  public void addRow(Widget widget) {
    int numRows = table.getRowCount();
    widget.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
    table.setWidget(numRows, 0, widget);
  }

  public void setTitleLabel(String title) {
    titleLabel.setText(title);
  }

  /**
   * The first call with non-empty text creates the notice. Because the panel appends, a notice
   * created after construction sits below the table rather than under the title. Later calls
   * replace its HTML, including with empty text.
   */
  public void setNotice(String notice) {
    if (noticeLabel == null) {
      addNotice(notice);
    } else {
      noticeLabel.setHTML(notice);
    }
  }

  /**
   * Null or empty text creates nothing and leaves noticeLabel null, so a later setNotice can still
   * create it.
   */
  private void addNotice(String notice) {
    if (!Strings.isNullOrEmpty(notice)) {
      noticeLabel = new HTML(notice);
      noticeLabel.addStyleName(APPStyle.getCss().label12_18_M_g());
      noticeLabel.addStyleName(APPStyle.getCss().configTextField());
      container.add(noticeLabel);
    }
  }
}
