/*
 * Looks up accounts for form tokens and, by open-id, for OIDC tokens, and sets up authorization
 * for a logged-in principal; it also inherits binding and unbinding of open-ids.
 */
package com.el.edp.iam.spi.java;

import com.el.edp.iam.spi.java.realm.form.EdpIamFormToken;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcAccountBinder;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcToken;
import com.el.edp.iam.support.repository.account.EdpIamAccount;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;

import java.util.Optional;

public interface EdpIamAccountProvider extends EdpIamOidcAccountBinder {

  Optional<EdpIamAccount> getAccount(EdpIamFormToken token);

  Optional<EdpIamAccount> getAccountByOpenId(EdpIamOidcToken token);

  void initAuthorization(EdpIamUserPrincipal principal);

}
