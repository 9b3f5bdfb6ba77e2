/*
 * Carries out client menu actions for one or more selected uuids against the client map supplied
 * through setProcessor, which has to be set before any action runs. A menu key is handled only
 * when it names an OperationTypeClient constant. The selection is then filtered per operation.
 * Deregistration opens a confirmation dialog whose confirmed ids are published to deregister
 * observers, and the status-server action opens a proxy page in a new browser window. Listeners
 * subscribe through the add...Observer methods and keep the returned HandlerRegistration to remove
 * themselves.
 */
package com.peldavik.ui.webconsole.client.ui.clients.menu;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OperationOnListDialogBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.ActionProcessable;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.ServletConstants;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientActionProcessor implements ActionProcessable {
  
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  
  public interface WidgetMessages extends Messages {
    
    @Description("Help information for deregister client operation")
    @DefaultMessage("You are about to deregister the following clients. Are you sure?")
    String deregisterHelpInfo();
    
    @Description("Title for deregister dialog box")
    @DefaultMessage("Deregister unavailable client")
    String deregisterClient();
    
    @Description("Button text")
    @DefaultMessage("Deregister")
    String deregisterButtonText();
    
    @Description("Button text")
    @DefaultMessage("Cancel")
    String cancelButtonText();
    
    @Description("Menu item")
    @DefaultMessage("Open status page")
    String openStatusPage();
    
    @Description("Target name")
    @DefaultMessage("Clients")
    String target();
    
  };
  
  private final Observable<String> statusPageObservable = Observable.createObservable();
  /**
   * Publishes the id list the user confirmed in the deregister dialog.
   */
  private final Observable<List<String>> deregisterClientObservable = Observable.createObservable();
  
  /**
   * Lookup from uuid to client. It stays null until setProcessor is called, and every action path
   * reads it.
   */
  private Map<String, Client> clientMap;
  
  public HandlerRegistration addStatusPageObserver(Observer<String> observer) {
    return statusPageObservable.registerObserver(observer);
  }
  
  public HandlerRegistration addDeregisterClientObserver(Observer<List<String>> observer) {
    return deregisterClientObservable.registerObserver(observer);
  }
  
  public void setProcessor(Map<String, Client> clientMap) {
    this.clientMap = clientMap;
  }
  
  @Override
  public void processAction(MenuKey item, String clientUuid) {
    processAction(item, Sets.newHashSet(clientUuid));
  }
  
  @Override
  public void processAction(MenuKey item, Set<String> clientUuids) {
    if (Tools.isInEnum(item.getKey(), ClientActionKeys.OperationTypeClient.class)) {
      final ClientActionKeys.OperationTypeClient op =
          ClientActionKeys.OperationTypeClient.valueOf(item.getKey());
      processOperationTypeClient(op, Sets.newHashSet(filterSelection(clientUuids, op)));
    }
  }
  
  private void processOperationTypeClient(
      ClientActionKeys.OperationTypeClient op, Set<String> clientUuids) {
    switch (op) {
      // Only uuids still present in clientMap go into the dialog, each labelled with its service
      // name. Appending "s" turns the title into "Deregister unavailable clients". Nothing is
      // published until the user confirms, and then the dialog's id list is forwarded rather than
      // this selection.
      case DEREGISTER:
        Set<IdNamePair> selection = Sets.newHashSet();
        for (String uuid : clientUuids) {
          if (clientMap.containsKey(uuid)) {
            selection.add(
                new IdNamePair(uuid, clientMap.get(uuid).getService().getServiceName()));
          }
        }
        
        OperationOnListDialogBox confirmListDialog = new OperationOnListDialogBox(selection, 
            MESSAGES.deregisterClient() + "s", MESSAGES.deregisterHelpInfo(), 
            MESSAGES.deregisterButtonText(), MESSAGES.cancelButtonText(), 
            MESSAGES.target(), false);
        confirmListDialog.addConfirmObserver(new Observer<List<String>>() {
          @Override
          public void update(List<String> idList) {
            deregisterClientObservable.notifyObservers(idList);
          }
        });
        break;
      
      // Uses only the first uuid of the filtered set, so a non-empty selection is required. With
      // several clients selected, which one is used follows HashSet iteration order.
      case GO_TO_STATUS_SERVER:
        Client client = clientMap.get(clientUuids.iterator().next());
        String address = Tools.handleEmptyString(setTargetAddress(client.getClientUuid()));

        // For S3 and NFS proxy services the default address is replaced: base URL + "proxy?" +
        // UUID key + "=" + uuid + "&" + PAGE key, with no "=" after the page key.
        if (client.getService().getServiceType() == ServiceDescriptor.ServiceType.S3_PROXY
            || client.getService().getServiceType() == ServiceDescriptor.ServiceType.NFS_PROXY) {
          address = com.google.gwt.core.client.GWT.getModuleBaseURL() + "proxy?"
              + ServletConstants.QueryKey.UUID.getValue() + "="
              + client.getClientUuid() + "&" + ServletConstants.QueryKey.PAGE.getValue();
        }

        Window.open(address, "_blank", "");
        break;
      
      default:
        break;
    }
  }
  
  /**
   * Returns a lazy filtered view, and a null operation type passes all uuids through. Deregister
   * keeps only clients whose service is unavailable, while the status action keeps any known
   * client. Uuids missing from clientMap are always dropped.
   */
  private Iterable<String> filterSelection(
      Set<String> uuids, final ClientActionKeys.OperationTypeClient operationType) {
    if (operationType == null) {
      return uuids;
    }
    
    return Iterables.filter(uuids, new Predicate<String>() {
      @Override
      public boolean apply(String uuid) {
        Client client = clientMap.get(uuid);
        if (client == null) {
          return false;
        }
        
        switch (operationType) {
          case DEREGISTER:
            return !client.getService().isAvailable();
          case GO_TO_STATUS_SERVER:
            return true;
          default:
            throw new IllegalStateException("Unknown client type operation: " + operationType);
        }
      };
    });
  }
  
  /**
   * Only builds a string: module base URL + "proxy?" + CLIENT_UUID key + "=" + uuid + "&" + PAGE
   * key + "=", leaving the page value empty.
   */
  private static final String setTargetAddress(String clientUuid) {
    return com.google.gwt.core.client.GWT.getModuleBaseURL() + "proxy?"
        + ServletConstants.QueryKey.CLIENT_UUID.getValue() + "=" + clientUuid
        + "&" + ServletConstants.QueryKey.PAGE.getValue() + "=";
  }
}
