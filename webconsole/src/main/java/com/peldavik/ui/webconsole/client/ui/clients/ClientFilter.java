/*
 * Implements the plain full-text filter for clients. The two factories choose whether the text is
 * read in filter-box or URI-fragment format and hand it to FilterData. test() then matches the
 * resulting full text as a case-insensitive substring against a client's uuid, hostname, mounted
 * volume uuid list and mount point, with no prefix syntax.
 */
package com.peldavik.ui.webconsole.client.ui.clients;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.client.utils.filter.FilterData;
import com.peldavik.ui.webconsole.shared.clients.Client;

public class ClientFilter extends FilterData {
  
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  
  public interface WidgetMessages extends Messages {
    
    @DefaultMessage("Looks for matches in client <i>uuid</i>, <i>hostname</i>, <i>mounted volume uuid</i> and <i>mount point</i>.<br>"
        + "No filter prefixes available.")
    @Description("Dialog message")
    String filterHelpText();
  }
  
  /**
   * Private, so instances come only from the two factory methods, each of which fixes the format
   * passed to FilterData.
   */
  private ClientFilter(String filteredText, FilterConstants.Format format) {
    super(filteredText, format);
  }
  
  public static ClientFilter parseTextFormat(String filteredText) {
    return new ClientFilter(filteredText, FilterConstants.Format.FILTERBOX_TEXT);
  }
  
  public static ClientFilter parseUrlFormat(String filteredText) {
    return new ClientFilter(filteredText, FilterConstants.Format.URI_FRAGMENT);
  }
  
  /**
   * A null or empty full text accepts every client. Otherwise the text is lowercased once and
   * searched as a substring, so filter "Web" matches hostname "my-web-01". The volume uuid list
   * goes through StringUtil.containsIgnoreCase, and the first field that matches ends the check.
   */
  public boolean test(Client client) {
    if (Strings.isNullOrEmpty(super.getFullText())) {
      return true;
    }
    
    String fullTextLowerCase = super.getFullText().toLowerCase();
    
    return client.getClientUuid().toLowerCase().indexOf(fullTextLowerCase) >= 0 
        || client.getHostname().toLowerCase().indexOf(fullTextLowerCase) >= 0
        || StringUtil.containsIgnoreCase(
            client.getMountedVolumeUuidList(), fullTextLowerCase) 
        || client.getMountPoint().toLowerCase().indexOf(fullTextLowerCase) >= 0;
  }
}
