package com.el.edp.iam.spi.java.realm.oidc;

import com.el.edp.iam.spi.java.realm.EdpIamToken;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * Defines token for the third-part IDP integration. To map the user account to the third-part IDP,
 * we use the open-id as the ID of the account.
 */
public abstract class EdpIamOidcToken implements EdpIamToken {

  private EdpIamOidcTokenPrincipal principal;

  /**
   * Throws NullPointerException when called before a successful parse.
   */
  public String getOpenId() {
    return principal.getOpenId();
  }

  @Override
  public Object getPrincipal() {
    return principal;
  }

  @Override
  public Object getCredentials() {
    // Never called, since the realm matches all credentials.
    throw new AssertionError("[EDP-DEV] No credentials in OIDC token.");
  }

  @Override
  public boolean parse(HttpServletRequest request) {
    final Optional<EdpIamOidcTokenPrincipal> principalOptional = parseOidcPrincipal(request);
    boolean supported = principalOptional.isPresent();
    if (supported) {
      principal = principalOptional.get();
      // Saved in the session so a later form login can bind this open-id.
      principal.saveIntoSession(request.getSession());
    }
    return supported;
  }


  /**
   * Parse HTTP request into token principal.
   */
  protected abstract Optional<EdpIamOidcTokenPrincipal> parseOidcPrincipal(HttpServletRequest request);

  @Override
  public String toString() {
    return "EdpIamOidcToken(principal=" + this.getPrincipal() + ")";
  }
}
