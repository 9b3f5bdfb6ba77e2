/*
 * Builds a GWT login form that mirrors a form already present in the host page. At construction it
 * copies the values of the page elements with ids username and password into its own text boxes.
 * On confirmation it writes them back, submits the page form loginform and then notifies
 * registered observers. Enter in either box or a click on the login button starts that
 * confirmation, which first checks that both fields are non-empty. Callers drive the rest through
 * setErrorMessage, setLoginInProgress, setClusterName and setUserDirectories; the last adds one
 * redirect button per enabled OIDC directory.
 */
package com.peldavik.ui.webconsole.client;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.shared.utils.Tools;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.textbox.PasswordTextBoxExtended;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryInfo;
import com.peldavik.ui.webconsole.shared.configs.UserSource;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class XssuiLoginDialog extends Composite {

  /**
   * Ids assigned to the three empty panels placed inside the loader panel.
   */
  private final static String LOADER_CIRCLE_1_ID = "loader-circle1";
  private final static String LOADER_CIRCLE_2_ID = "loader-circle2";
  private final static String LOADER_CIRCLE_3_ID = "loader-circle3";
  private final static String PLACEHOLDER = "placeholder";

  /**
   * Ids of elements the host page must contain when the dialog is built: the constructor reads
   * their value property and processOnConfirmation writes it.
   */
  private final static String FORM_USERNAME_ID = "username";
  private final static String FORM_PASSWORD_ID = "password";
  /**
   * Id of the page form that clickFormLogin submits once both fields are filled.
   */
  private final static String FORM_ID = "loginform";
  private final static String VALUE = "value";

  /** Interface to i18n messages */
  public static interface WidgetMessages extends Messages {
    @DefaultMessage("Login")
    @LocalizableResource.Description("Label on the login button")
    String loginButton();

    @DefaultMessage("Enter your username")
    @LocalizableResource.Description("Error message appearing when username is missing")
    String missingUsername();

    @DefaultMessage("Enter your password")
    @LocalizableResource.Description("Error message appearing when password is missing")
    String missingPassword();

    @DefaultMessage("Unauthorized user")
    @LocalizableResource.Description("Error message appearing when username or password is incorrect.")
    String unauthorizedUser();

    @DefaultMessage("Login failed. Please check service logs for more information.")
    @LocalizableResource.Description("Error message appearing when login failed")
    String failedLogin();

    @DefaultMessage("Login failed due to connection issues. Please check service logs for more information.")
    @LocalizableResource.Description("Error message appearing when login failed")
    String connectionError();

    @DefaultMessage("Web Console Login")
    @LocalizableResource.Description("Title")
    String title();

    @DefaultMessage("Login to Cluster {0}")
    @LocalizableResource.Description("Title")
    String cluster(String clusterName);

    @DefaultMessage("User name")
    @LocalizableResource.Description("Title")
    String userName();

    @DefaultMessage("Password")
    @LocalizableResource.Description("Title")
    String password();

    @DefaultMessage("or continue with")
    @LocalizableResource.Description("Title")
    String ssoHeader();

    @DefaultMessage("Login via \"{0}\" account")
    @LocalizableResource.Description("Title")
    String ssoButtonTitle(String directoryName);
  }

  public enum ErrorCode {
    NONE, // no error
    FAILED, // generic login failed
    CONNECTION_ERROR, // some connection error happened
    NOT_AUTHORIZED, // wrong user name / password
    USERNAME, // no username
    PASSWORD, // no password
  }

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Width shared by the login button and every SSO button; three such buttons plus two left
   * margins sit inside the LOGIN_FORM_WIDTH_PX panel.
   */
  private static final double BUTTON_WIDTH_PX = 118;

  private static final double LOGIN_FORM_WIDTH_PX = 370;

  /**
   * Emits a single-entry map whose key is the username and whose value is the password, after the
   * page form has been submitted.
   */
  private final Observable<Map<String, String>> loginObservable = Observable.createObservable();

  private final Label errorMessage;

  private final TextBox nameTextBox;
  private final PasswordTextBoxExtended passwordTextBox;
  private final Button loginButton;
  private final Panel loaderPanel;
  private Label title;
  private FlowPanel ssoButtonsPanel;

  @Inject
  public XssuiLoginDialog() {

    FlowPanel root = new FlowPanel();
    root.addStyleName(APPStyle.getCss().loginContainer());

    title = new Label(MESSAGES.title());
    title.addStyleName(APPStyle.getCss().loginLogoTitle());
    root.add(title);

    FlexTableExtended nameTable = new FlexTableExtended(0);
    nameTable.getElement().getStyle().setMarginBottom(12, Style.Unit.PX);
    nameTable.setCellPaddingBottomPx(4);
    root.add(nameTable);
    nameTable.setWidget(0, 0, new Label(MESSAGES.userName()));
    nameTable.getCellFormatter().addStyleName(0, 0, APPStyle.getCss().formBoxTitle());
    nameTextBox = new TextBox();
    // Pre-fills from the page's username element, so any value already in that element shows up in
    // the widget.
    nameTextBox.setText(Document.get().getElementById(FORM_USERNAME_ID).getPropertyString(VALUE));
    nameTextBox.addStyleName(APPStyle.getCss().loginNameTextBox());
    // Enter in the name box confirms just like the button; validation in processOnConfirmation
    // decides which field still needs input.
    nameTextBox.addKeyDownHandler(new KeyDownHandler() {

      @Override
      public void onKeyDown(KeyDownEvent event) {
        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
          processOnConfirmation();
        }
      }
    });
    nameTable.setWidget(1, 0, nameTextBox);

    FlexTableExtended passwordTable = new FlexTableExtended(0);
    passwordTable.getElement().getStyle().setMarginBottom(16, Style.Unit.PX);
    root.add(passwordTable);
    passwordTable.setWidget(0, 0, new Label(MESSAGES.password()));
    passwordTable.getCellFormatter().addStyleName(0, 0, APPStyle.getCss().formBoxTitle());
    passwordTextBox = new PasswordTextBoxExtended(true);
    // Same pre-fill as the name box, taken from the page's password element.
    passwordTextBox.setText(Document.get().getElementById(FORM_PASSWORD_ID).getPropertyString(VALUE));
    passwordTextBox.addStyleName(APPStyle.getCss().loginPasswordTextBox());
    passwordTextBox.addKeyDownHandler(new KeyDownHandler() {

      @Override
      public void onKeyDown(KeyDownEvent event) {
        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
          processOnConfirmation();
        }
      }
    });
    passwordTable.setWidget(1, 0, passwordTextBox);

    errorMessage = new Label();
    errorMessage.addStyleName(APPStyle.getCss().loginErrorPanel());
    root.add(errorMessage);

    loaderPanel = new FlowPanel();
    loaderPanel.addStyleName(APPStyle.getCss().loginLoaderPanel());
    // Hidden until setLoginInProgress(true) shows it in place of the login button.
    loaderPanel.setVisible(false);
    root.add(loaderPanel);

    SimplePanel loaderCircle1 = new SimplePanel();
    loaderCircle1.getElement().setPropertyString("id", LOADER_CIRCLE_1_ID);
    loaderPanel.add(loaderCircle1);
    SimplePanel loaderCircle2 = new SimplePanel();
    loaderCircle2.getElement().setPropertyString("id", LOADER_CIRCLE_2_ID);
    loaderPanel.add(loaderCircle2);
    SimplePanel loaderCircle3 = new SimplePanel();
    loaderCircle3.getElement().setPropertyString("id", LOADER_CIRCLE_3_ID);
    loaderPanel.add(loaderCircle3);

    loginButton = new Button(MESSAGES.loginButton());
    loginButton.addStyleName(APPStyle.getCss().loginButton());
    loginButton.addStyleName(APPStyle.getCss().primaryButton());
    loginButton.getElement().getStyle().setWidth(BUTTON_WIDTH_PX, Style.Unit.PX);
    loginButton.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        processOnConfirmation();
      }
    });
    root.add(loginButton);
    
    // Stays empty until setUserDirectories fills it.
    ssoButtonsPanel = new FlowPanel();
    ssoButtonsPanel.getElement().getStyle().setWidth(LOGIN_FORM_WIDTH_PX, Style.Unit.PX); 
    ssoButtonsPanel.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
    root.add(ssoButtonsPanel);

    initWidget(root);
  }

  public String getUsername() {
    return nameTextBox.getText();
  }

  public String getPassword() {
    return passwordTextBox.getText();
  }

  public void setErrorMessage(ErrorCode code) {
    setErrorMessage(code, null);
  }

  /**
   * Only NOT_AUTHORIZED uses detail: a non-empty detail replaces the default text with its first
   * letter capitalized, while null or empty falls back to unauthorizedUser. Focus goes to the
   * password box only for PASSWORD and to the name box for every other code, so NONE clears the
   * message and returns the cursor to the name.
   */
  public void setErrorMessage(ErrorCode code, @Nullable String detail) {
    switch (code) {
      case NONE:
        errorMessage.setText("");
        nameTextBox.setFocus(true);
        break;
      case NOT_AUTHORIZED:
        errorMessage.setText(Strings.isNullOrEmpty(detail) ? MESSAGES.unauthorizedUser()
            : Tools.capitalizeFirstLetter(detail));
        nameTextBox.setFocus(true);
        break;
      case FAILED:
        errorMessage.setText(MESSAGES.failedLogin());
        nameTextBox.setFocus(true);
        break;
      case CONNECTION_ERROR:
        errorMessage.setText(MESSAGES.connectionError());
        nameTextBox.setFocus(true);
        break;
      case USERNAME:
        errorMessage.setText(MESSAGES.missingUsername());
        nameTextBox.setFocus(true);
        break;
      case PASSWORD:
        errorMessage.setText(MESSAGES.missingPassword());
        passwordTextBox.setFocus(true);
        break;
    }
  }

  public HandlerRegistration addLoginObserver(Observer<Map<String, String>> observer) {
    return loginObservable.registerObserver(observer);
  }

  /**
   * Disables both boxes and hides the button while a login runs, so neither can start another
   * confirmation; the caller must call it again with false to restore input.
   */
  public void setLoginInProgress(boolean inProgress) {
    nameTextBox.setEnabled(!inProgress);
    passwordTextBox.setEnabled(!inProgress);
    loginButton.setVisible(!inProgress);
    loaderPanel.setVisible(inProgress);
  }

  /**
   * A null or empty name keeps the generic title; otherwise the name is inserted into the cluster
   * message.
   */
  public void setClusterName(String clusterName) {
    title.setText(Strings.isNullOrEmpty(clusterName) ? MESSAGES.title()
        : MESSAGES.cluster(clusterName));
  }


  /**
   * JSNI call that submits the page form with the given id directly in the browser, leaving the
   * GWT widgets untouched.
   */
  public static native void clickFormLogin(String id) /*-{
    $doc.getElementById(id).submit();
  }-*/;

  /**
   * Checks the username before the password, so with both empty only the missing-username message
   * shows. When both are set, the values are copied into the page form before it is submitted,
   * because that form is what gets posted; observers are notified only after the submit call.
   */
  private void processOnConfirmation() {
    if (nameTextBox.getText().isEmpty()) {
      setErrorMessage(ErrorCode.USERNAME);
    } else if (passwordTextBox.getText().isEmpty()) {
      setErrorMessage(ErrorCode.PASSWORD);
    } else {
      Map<String, String> creds = Maps.newHashMap();
      creds.put(nameTextBox.getText(), passwordTextBox.getText());
      Element usernameEl = DOM.getElementById(FORM_USERNAME_ID);
      usernameEl.setPropertyString(VALUE, nameTextBox.getText());
      Element passwordEl = DOM.getElementById(FORM_PASSWORD_ID);
      passwordEl.setPropertyString(VALUE, passwordTextBox.getText());
      clickFormLogin(FORM_ID);
      loginObservable.notifyObservers(creds);
    }
  }


  /**
   * Rebuilds the SSO panel from scratch on every call; null or an empty list leaves it empty, with
   * no header.
   */
  public void setUserDirectories(List<UserDirectoryInfo> directories) {
    ssoButtonsPanel.clear();
    if (directories == null || directories.isEmpty()) return;
    
    for(UserDirectoryInfo directoryInfo : directories) {
      // Skips disabled entries, any type other than OIDC and entries without an id, so
      // generateSsoLink only receives OIDC.
      if (directoryInfo.isDisabled()) continue;
      // we expect only known SSO types
      if (directoryInfo.getType() == null || directoryInfo.getType() != UserSource.DirectoryType.OIDC)
        continue;
      if (Strings.isNullOrEmpty(directoryInfo.getId())) continue;
      
      Button button = new Button(directoryInfo.getName());
      button.setTitle(MESSAGES.ssoButtonTitle(directoryInfo.getName()));
      button.addStyleName(APPStyle.getCss().secondaryButton());
      button.addStyleName(APPStyle.getCss().rowElementLabel());
      button.getElement().getStyle().setWidth(BUTTON_WIDTH_PX, Style.Unit.PX);
      button.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
      // The count is taken before this button is added and before the header exists, so buttons
      // form rows of three: counts 0, 3 and 6 get no left margin and start a row, e.g. the fourth
      // button (count 3) sits at the left edge.
      if (ssoButtonsPanel.getWidgetCount() % 3 > 0)
        button.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
      button.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          // replace navigates without adding a history entry, sending the browser to this
          // directory's OIDC start URL.
          Window.Location.replace(generateSsoLink(directoryInfo.getType(), directoryInfo.getId()));
        }
      });
      ssoButtonsPanel.add(button);
    }
    
    // The header is inserted at index 0 only after the loop, so it never affects the row count
    // above and appears only when at least one button was added.
    if (ssoButtonsPanel.getWidgetCount() > 0) {
      Label label = new Label(MESSAGES.ssoHeader());
      label.addStyleName(APPStyle.getCss().ssoPanelHeader());
      ssoButtonsPanel.insert(label, 0);
    }
  }

  /**
   * Builds a module-relative URL with the directory id as the oidcid query value, e.g. id abc
   * gives the module base followed by oauth/code?oidcid=abc; any type other than OIDC throws
   * IllegalStateException.
   */
  private static String generateSsoLink(UserSource.DirectoryType type, String directoryId) {
    switch (type) {
      case OIDC:
        return com.google.gwt.core.client.GWT.getModuleBaseURL() + "oauth/code?oidcid=" + directoryId;
      default:
        throw new IllegalStateException("Not a SSO type directory: " + type);
    }
  }
}
