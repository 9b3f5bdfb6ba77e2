/*
 * Signals an authorization failure as a RemoteException tagged with an AuthorizationErrorType, so
 * callers can branch on getError() instead of parsing the message text.
 */
package com.peldavik.ui.webconsole.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

public class AuthorizationException extends RemoteException {

  private static final long serialVersionUID = 1L;

  public static enum AuthorizationErrorType implements IsSerializable {
    NOT_LOGGED_IN, NOT_AUTHORIZED, FAILED, CONNECTION_ERROR;
  };

  private AuthorizationErrorType error;

  /**
   * GWT requires empty constructor.
   */
  @Deprecated
  public AuthorizationException() {}

  public AuthorizationException(AuthorizationErrorType error) {
    // The constant's name becomes the message, e.g. NOT_LOGGED_IN gives the message
    // "NOT_LOGGED_IN".
    super(error.name());
    this.error = error;
  }

  public AuthorizationException(AuthorizationErrorType error, String message) {
    super(message);
    this.error = error;
  }

  public AuthorizationException(String msg) {
    // A bare message defaults the type to NOT_AUTHORIZED.
    super(msg);
    this.error = AuthorizationErrorType.NOT_AUTHORIZED;
  }

  public AuthorizationErrorType getError() {
    return error;
  }

}
