/*
 * Builds an anchor as an HTML string with a generated id. Once that markup is in the document,
 * bind finds the anchor by id and attaches a click handler with a pointer cursor. Calling bind
 * earlier finds nothing and drops the handler silently.
 */
package com.peldavik.ui.webconsole.client.ui.widgets;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

public class ClickableHtmlLink {
  private static int counter = 0;
  /**
   * Each instance takes the next value of the shared static counter, e.g. clk-lnk-1 then
   * clk-lnk-2, so links get different ids.
   */
  private final String id = "clk-lnk-" + (++counter);
  private final String html;

  private ClickableHtmlLink(String text, String styleName) {
    this.html = "<a id='" + this.id + "' class='" + styleName + "'>" + text + "</a>";
  }

  public static ClickableHtmlLink create(String text) {
    return new ClickableHtmlLink(text,
        APPStyle.getCss().clickableLabel());
  }

  public String getHtml() {
    return html;
  }

  public void bind(ClickHandler handler) {
    Element elementById = Document.get().getElementById(id);
    if (elementById != null) {
      Label label = Label.wrap(elementById);
      label.getElement().getStyle().setCursor(Style.Cursor.POINTER);
      label.addClickHandler(handler);
    }
  }
}
