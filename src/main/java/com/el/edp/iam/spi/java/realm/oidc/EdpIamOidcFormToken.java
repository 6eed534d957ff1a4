/*
 * Form login token that also carries the OIDC token principal saved in the session, and exposes
 * its open-id when one is present.
 */
package com.el.edp.iam.spi.java.realm.oidc;

import com.el.edp.iam.spi.java.realm.form.EdpIamFormToken;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Token for the traditional login, which may also contain open-id of the third-part IDP.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class EdpIamOidcFormToken extends EdpIamFormToken {

  private EdpIamOidcTokenPrincipal oidcTokenPrincipal;

  Optional<String> getOpenId() {
    return Optional.ofNullable(oidcTokenPrincipal)
        .map(EdpIamOidcTokenPrincipal::getOpenId);
  }

  @Override
  public boolean parse(HttpServletRequest request) {

    final boolean formTokenLoaded = super.parse(request);
    // The session is read only when the form fields parsed, so a request that is not a form login
    // never picks up the session's OIDC principal.
    if (formTokenLoaded) {
      oidcTokenPrincipal = EdpIamOidcTokenPrincipal.loadFromSession(request.getSession());
    }

    return formTokenLoaded;
  }

}
