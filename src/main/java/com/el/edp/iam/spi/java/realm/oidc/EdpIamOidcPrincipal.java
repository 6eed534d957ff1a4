/*
 * User principal that can hold an open-id, which is kept out of JSON output.
 */
package com.el.edp.iam.spi.java.realm.oidc;

import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.util.StringUtils;

public abstract class EdpIamOidcPrincipal implements EdpIamUserPrincipal {

  @JsonIgnore
  private String openId;

  public String getOpenId() {
    return openId;
  }

  /**
   * Rejects null or empty ids, so a bound principal always has a non-empty open-id until unbinding
   * sets it back to null.
   */
  public void bindOpenId(String openId) {
    if (StringUtils.isEmpty(openId)) {
      throw new IllegalArgumentException("[EDP-IAM] Open-ID CANNOT be EMPTY.");
    }

    this.openId = openId;
  }

  public void unbindOpenId() {
    this.openId = null;
  }
}
