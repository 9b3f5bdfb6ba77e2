/*
 * Carries a name plus an optional certificate and key, set through the Builder and read through
 * getters; it is Serializable so it can be sent as a single request object.
 */
package com.peldavik.ui.webconsole.shared.certificates;

import java.io.Serializable;

import javax.annotation.Nullable;

public class CreateCaRequest implements Serializable {
  private static final long serialVersionUID = 1L;

  private String name;
  @Nullable private String certificate;
  @Nullable private String key;

  public CreateCaRequest() {}

  /**
   * Private, so field values come only from a Builder; the public no-argument constructor leaves
   * all three fields null.
   */
  private CreateCaRequest(Builder builder) {
    this.name = builder.name;
    this.certificate = builder.certificate;
    this.key = builder.key;
  }

  public String getName() {
    return name;
  }

  public String getCertificate() {
    return certificate;
  }

  public String getKey() {
    return key;
  }

  public static class Builder {
    private String name;
    @Nullable private String certificate;
    @Nullable private String key;

    public Builder() {}

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder certificate(String certificate) {
      this.certificate = certificate;
      return this;
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    public CreateCaRequest build() {
      return new CreateCaRequest(this);
    }
  }
}
