/*
 * Form-login realm that finds accounts through the account provider and, after login, binds any
 * open-id that an earlier OIDC step left in the session to the logged-in user. Account lookup and
 * authorization setup both go to the provider, and binding follows authorization setup.
 */
package com.el.edp.iam.spi.java.realm.oidc;

import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.spi.java.realm.form.EdpIamFormRealm;
import com.el.edp.iam.support.repository.account.EdpIamAccount;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines the shiro realm for the traditional login, which will also bind with the third-part IDP, if any.
 *
 * @see EdpIamOidcFormToken
 * @see EdpIamAccountProvider
 */
public class EdpIamOidcFormRealm extends EdpIamFormRealm {

  private static final Logger log = LoggerFactory.getLogger(EdpIamOidcFormRealm.class);

  private final EdpIamAccountProvider accountProvider;

  protected EdpIamOidcFormRealm(Class<? extends EdpIamOidcFormToken> tokenClass,
      EdpIamAccountProvider accountProvider) {

    super(tokenClass);
    this.accountProvider = accountProvider;
  }

  @Override
  protected Optional<? extends EdpIamAccount> fetchAccount(EdpIamToken uncastToken) {
    // The constructor limits the token class to EdpIamOidcFormToken subtypes, so this cast holds
    // for tokens this realm supports.
    return accountProvider.getAccount((EdpIamOidcFormToken) uncastToken);
  }

  @Override
  protected void initAuthorization(EdpIamToken token, EdpIamUserPrincipal principal) {
    accountProvider.initAuthorization(principal);
  }

  @Override
  protected final void onAuthorizationInited(EdpIamToken uncastToken, EdpIamUserPrincipal uncastPrincipal) {

    EdpIamOidcFormToken token = (EdpIamOidcFormToken) uncastToken;
    EdpIamOidcPrincipal principal = (EdpIamOidcPrincipal) uncastPrincipal;

    // With no open-id in the token, nothing is bound and onOpenIdBound is not called; the
    // principal must be an EdpIamOidcPrincipal.
    token.getOpenId().ifPresent(openId -> {
      accountProvider.bindOpenIdToPrincipal(openId, principal);
      onOpenIdBound(token, principal);
    });
  }

  protected void onOpenIdBound(EdpIamOidcFormToken token, EdpIamOidcPrincipal principal) {
    // To bind details with the third-part IDP, if needed.
  }

}
