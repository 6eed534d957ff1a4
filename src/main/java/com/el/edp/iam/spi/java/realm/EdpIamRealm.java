/*
 * Base Shiro realm that turns an HTTP request into a login token and then into an account.
 * recognizeToken makes a fresh token of the configured class, lets it parse the request, and runs
 * the subclass check only if parsing succeeded. Shiro then calls doGetAuthenticationInfo, which
 * asks the subclass for the account. After a successful login, initAuthorization runs before the
 * onAuthorizationInited hook.
 */
package com.el.edp.iam.spi.java.realm;

import com.el.edp.iam.support.repository.account.EdpIamAccount;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;
import com.el.edp.util.EdpOpException;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.credential.AllowAllCredentialsMatcher;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.realm.AuthenticatingRealm;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines shiro realm APIs.
 */
public abstract class EdpIamRealm extends AuthenticatingRealm {

  private static final Logger log = LoggerFactory.getLogger(EdpIamRealm.class);

  /**
   * Accepts any credentials, so a login succeeds whenever fetchAccount finds an account.
   */
  private static final CredentialsMatcher ALLOW_ALL = new AllowAllCredentialsMatcher();

  public EdpIamRealm(Class<? extends EdpIamToken> tokenClass) {
    super(ALLOW_ALL); // accepts any credentials.
    setAuthenticationTokenClass(tokenClass);
  }

  public final Optional<EdpIamToken> recognizeToken(HttpServletRequest request) {

    final Class tokenClass = getAuthenticationTokenClass();
    try {
      // Needs a public no-arg constructor on the token class; a new instance per call keeps parsed
      // state apart between requests.
      final EdpIamToken token = (EdpIamToken) tokenClass.newInstance();
      // Empty means this realm's token does not apply to the request; an EdpOpException from
      // checkToken propagates to the caller.
      return token.parse(request) ? Optional.of(checkToken(request, token)) : Optional.empty();

    } catch (InstantiationException | IllegalAccessException e) {
      throw new AssertionError("[EDP-DEV] Create token instance FAILED: " + tokenClass);
    }
  }

  /**
   * Validates subclass-specific requirements.
   *
   * @throws EdpOpException At failures.
   */
  protected EdpIamToken checkToken(HttpServletRequest request, EdpIamToken token) throws EdpOpException {
    return token;
  }

  @Override
  protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
      throws AuthenticationException {

    // A missing account becomes UnknownAccountException and fails the login; otherwise the account
    // itself serves as the AuthenticationInfo.
    final EdpIamAccount account = fetchAccount((EdpIamToken) token)
        .orElseThrow(UnknownAccountException::new);

    log.debug("[EDP-IAM] account: {}", account);

    return account;
  }

  protected abstract Optional<? extends EdpIamAccount> fetchAccount(EdpIamToken token);

  public void onSuccessfulAuthenticated(AuthenticationToken uncastToken, AuthenticationInfo info) {

    final EdpIamToken token = (EdpIamToken) uncastToken;
    // The account's primary principal must be an EdpIamUserPrincipal, or this cast fails.
    final EdpIamUserPrincipal principal = (EdpIamUserPrincipal) info.getPrincipals().getPrimaryPrincipal();

    initAuthorization(token, principal);
    onAuthorizationInited(token, principal);
  }

  protected abstract void initAuthorization(EdpIamToken token, EdpIamUserPrincipal principal);

  /**
   * Called after the authorization has been initialized.
   */
  protected void onAuthorizationInited(EdpIamToken token, EdpIamUserPrincipal principal) {
    // nothing more by default.
  }

}
