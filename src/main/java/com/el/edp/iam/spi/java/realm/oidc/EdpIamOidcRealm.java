package com.el.edp.iam.spi.java.realm.oidc;

import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.realm.EdpIamRealm;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.repository.account.EdpIamAccount;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;

import java.util.Optional;

/**
 * Defines the shiro realm with support of the third-party IDP,
 * with which user accounts are mapped to the third-party IDP.
 *
 * @see EdpIamOidcToken
 * @see EdpIamAccountProvider
 */
public abstract class EdpIamOidcRealm extends EdpIamRealm {

  private final EdpIamAccountProvider accountProvider;

  public EdpIamOidcRealm(Class<? extends EdpIamOidcToken> tokenClass, EdpIamAccountProvider accountProvider) {

    super(tokenClass);
    this.accountProvider = accountProvider;
  }

  @Override
  protected final Optional<? extends EdpIamAccount> fetchAccount(EdpIamToken uncastToken) {
    // Final so that OIDC realms always look up accounts by open-id.
    return accountProvider.getAccountByOpenId((EdpIamOidcToken) uncastToken);
  }

  @Override
  protected void initAuthorization(EdpIamToken token, EdpIamUserPrincipal principal) {
    accountProvider.initAuthorization(principal);
  }

  @Override
  protected final void onAuthorizationInited(EdpIamToken uncastToken, EdpIamUserPrincipal uncastPrincipal) {

    EdpIamOidcToken token = (EdpIamOidcToken) uncastToken;
    EdpIamOidcPrincipal principal = (EdpIamOidcPrincipal) uncastPrincipal;

    // The open-id from the token is bound to the principal in memory; bindOpenId throws if it is
    // empty.
    principal.bindOpenId(token.getOpenId());
    onOpenIdBound(token, principal);
  }

  protected void onOpenIdBound(EdpIamOidcToken token, EdpIamOidcPrincipal principal) {
    // To bind details with the third-part IDP, if needed.
  }

}
