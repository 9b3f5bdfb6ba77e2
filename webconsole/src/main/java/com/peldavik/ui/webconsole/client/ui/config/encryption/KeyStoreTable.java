/*
 * Renders the file-encryption key store status as a one-column grid and turns the user's choices
 * into events for outside listeners. setData clears the grid and picks one of four layouts from
 * the KeyStoreStatus. A null status shows an unknown-state message. An enabled and unlocked store
 * shows a guidance sentence with navigation links. A store that is not enabled gets an Initialize
 * button, and an enabled but locked one gets an Unlock button. Button clicks open a
 * ManageKeyStoreDialogBox whose requests are relayed to the action observers, while the links post
 * targets to the go-to-target observers; the table itself performs no key store operation.
 */
package com.peldavik.ui.webconsole.client.ui.config.encryption;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.EncryptionActionKeys;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;

public class KeyStoreTable extends Composite {
  /**
   * Messages containing br markup are rendered through HTML widgets, while noKeyStore and the two
   * link texts go into plain Label widgets.
   */
  public static interface WidgetMessages extends Messages {

    @LocalizableResource.Description("Item label")
    @DefaultMessage("Key Store state is unknown")
    String noKeyStore();

    @LocalizableResource.Description("Item label")
    @DefaultMessage("The key store for file encryption has not been initialized yet.<br>"
        + "Please initialize it in order to be able to encrypt file data.<br><br>")
    String noEncryption();

    @LocalizableResource.Description("Item label")
    @DefaultMessage("Key store is initialized and unlocked.<br><br>")
    String encryptionEnabled();

    @LocalizableResource.Description("Item label")
    @DefaultMessage("Key store is initialized but locked.<br>"
        + "Please unlock it in order to be able to encrypt file data.<br><br>")
    String isLocked();

    @LocalizableResource.Description("Button label")
    @DefaultMessage("Initialize")
    String enable();

    @LocalizableResource.Description("Button label")
    @DefaultMessage("Unlock")
    String unlock();

    @LocalizableResource.Description("Button label")
    @DefaultMessage("create a volume")
    String createVolume();

    @DefaultMessage("create a file encryption policy rule")
    String createPolicy();

    @DefaultMessage("In order to start encrypting new files, please")
    String note1();

    @DefaultMessage("with a file encryption policy or")
    String note2();

  }

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  public interface Resources extends ClientBundle {
    interface Css extends CssResource {
      String actionButton();
    }

    @Source("css/KeyStoreTable.css")
    Css css();
  }

  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();

  static {
    // Injected once when the class loads, so the actionButton class used by both buttons has its
    // rules in the page before any button is built.
    CSS.ensureInjected();
  }
  /**
   * Fed only by the dialogs opened from the Initialize and Unlock buttons; listeners receive each
   * request unchanged.
   */
  private final Observable<KeyStoreActionRequest> actionObservable = Observable.createObservable();
  /**
   * Receives the VOLUME or POLICY_RULE targets posted by the links in the unlocked layout.
   */
  private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

  private FlexTableExtended keystoreGrid;

  /**
   * Read only inside setData when deciding whether links are clickable, so the links reflect the
   * privileges at the time of the last setData call.
   */
  private UserPrivileges userPrivileges;

  public KeyStoreTable(final UserPrivileges userPrivileges) {
    this.userPrivileges = userPrivileges;
    keystoreGrid = new FlexTableExtended();
    keystoreGrid.setCellSpacing(0);
    keystoreGrid.setCellPadding(0);
    initWidget(keystoreGrid);
  }

  public HandlerRegistration addActionObserver(Observer<KeyStoreActionRequest> observer) {
    return actionObservable.registerObserver(observer);
  }

  public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  /**
   * Drops the rows built by a previous setData; setData calls it first so successive layouts never
   * stack up.
   */
  public void reset() {
    keystoreGrid.removeAllRows();
  }

  /**
   * The disable flag greys out the Initialize or Unlock button; it has no effect in the null or
   * unlocked layouts, which have no button.
   */
  public void setData(KeyStoreStatus keyStoreStatus, boolean disable) {
    reset();
    // Read after reset, so the status message goes into the first row left after clearing.
    int row = keystoreGrid.getRowCount();
    if (keyStoreStatus == null) {
      Label noKeyStore = new Label(MESSAGES.noKeyStore());
      keystoreGrid.setWidget(row, 0, noKeyStore);
      keystoreGrid.getCellFormatter().addStyleName(row, 0, APPStyle.getCss().label14_21_R());
    } else if (keyStoreStatus.isEnabled() && keyStoreStatus.isUnlocked()) {
      keystoreGrid.setWidget(row, 0, new HTML(MESSAGES.encryptionEnabled()));
      keystoreGrid.getCellFormatter().addStyleName(row, 0, APPStyle.getCss().label14_21_R());

      // Next free row, directly below the status message. The guidance sentence is a nested
      // one-row table so its pieces sit side by side: note1, volume link, note2, policy link,
      // period.
      int row1 = keystoreGrid.getRowCount();
      FlexTableExtended table = new FlexTableExtended();
      table.setCellPaddingRightPx(3);
      keystoreGrid.setWidget(row1, 0, table);

      HTML note1 = new HTML(MESSAGES.note1());
      note1.addStyleName(APPStyle.getCss().label14_18_R());
      table.setWidget(0, 0, note1);

      Label storageLink = new Label(MESSAGES.createVolume());
      // Only users with full volume access get a clickable link with a handler; others see the
      // same text styled as a plain label.
      if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.VOLUMES, UserPrivileges.AccessType.FULL)) {
        storageLink.setStyleName(APPStyle.getCss().label14_18_R());
        storageLink.addStyleName(APPStyle.getCss().clickableLabel());

        storageLink.addClickHandler(new ClickHandler() {
          public void onClick(ClickEvent event) {
            goToTargetObservable.notifyObservers(
                new GoToTargetObserver.Target(GoToTargetObserver.TargetType.VOLUME, ""));
          }
        });
      } else {
        // The true flag adds the style alongside the label's existing ones, and no clickable style
        // or handler is attached.
        storageLink.setStyleName(APPStyle.getCss().label14_18_R(), true);
      }
      table.setWidget(0, 1, storageLink);

      HTML note2 = new HTML(MESSAGES.note2());
      note2.addStyleName(APPStyle.getCss().label14_18_R());
      table.setWidget(0, 2, note2);

      Label policyLink = new Label(MESSAGES.createPolicy());
      // The policy link additionally requires the policy engine to be enabled, not just full
      // access to policy rules.
      if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES, UserPrivileges.AccessType.FULL)
          && userPrivileges.isPolicyEngineEnabled()) {
        policyLink.setStyleName(APPStyle.getCss().label14_18_R());
        policyLink.addStyleName(APPStyle.getCss().clickableLabel());
        policyLink.addClickHandler(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            goToTargetObservable.notifyObservers(
                new GoToTargetObserver.Target(GoToTargetObserver.TargetType.POLICY_RULE, ""));
          }
        });
      } else {
        policyLink.setStyleName(APPStyle.getCss().label14_18_R(), true);
      }
      table.setWidget(0, 3, policyLink);

      // Closing period of the sentence, placed in its own cell.
      HTML note3 = new HTML(".");
      note3.addStyleName(APPStyle.getCss().label14_18_R());
      table.setWidget(0, 4, note3);

      // Removes the 3px right padding from the policy-link cell so the period sits right against
      // the link.
      table.getCellFormatter().getElement(0, 3).getStyle().setPaddingRight(0, Style.Unit.PX);
    } else if (!keyStoreStatus.isEnabled()) {
      keystoreGrid.setWidget(row, 0, new HTML(MESSAGES.noEncryption()));
      keystoreGrid.getCellFormatter().addStyleName(row, 0, APPStyle.getCss().label14_18_R());

      int row1 = keystoreGrid.getRowCount();
      keystoreGrid.setWidget(row1, 0, createEnableEncryptionTable(disable));
    } else {
      keystoreGrid.setWidget(row, 0, new HTML(MESSAGES.isLocked()));
      keystoreGrid.getCellFormatter().addStyleName(row, 0, APPStyle.getCss().label14_18_R());

      int row1 = keystoreGrid.getRowCount();
      keystoreGrid.setWidget(row1, 0, createUnlockTable(disable));
    }
  }

  /**
   * Builds the Initialize button. Each click constructs a new dialog for INIT_AND_UNLOCK and
   * subscribes a relay to it, so a request from any dialog opened this way reaches
   * actionObservable.
   */
  private Widget createEnableEncryptionTable(boolean disable) {
    FlowPanel panel = new FlowPanel();
    final Button button = new Button(MESSAGES.enable());
    button.setEnabled(!disable);
    button.addStyleName(APPStyle.getCss().primaryButton());
    button.addStyleName(CSS.actionButton());
    button.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        new ManageKeyStoreDialogBox(EncryptionActionKeys.OperationKeyStore.INIT_AND_UNLOCK)
            .addKeyStoreActionObserver(new Observer<KeyStoreActionRequest>() {
              @Override
              public void update(KeyStoreActionRequest value) {
                actionObservable.notifyObservers(value);
              }
            });
      }
    });
    panel.add(button);

    return panel;
  }

  /**
   * Same as createEnableEncryptionTable except for the button text and the UNLOCK operation passed
   * to the dialog.
   */
  private Widget createUnlockTable(boolean disable) {
    FlowPanel panel = new FlowPanel();
    final Button button = new Button(MESSAGES.unlock());
    button.setEnabled(!disable);
    button.addStyleName(APPStyle.getCss().primaryButton());
    button.addStyleName(CSS.actionButton());
    button.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        new ManageKeyStoreDialogBox(EncryptionActionKeys.OperationKeyStore.UNLOCK)
            .addKeyStoreActionObserver(new Observer<KeyStoreActionRequest>() {
              @Override
              public void update(KeyStoreActionRequest value) {
                actionObservable.notifyObservers(value);
              }
            });
      }
    });
    panel.add(button);

    return panel;
  }

}
