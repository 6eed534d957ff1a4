package com.el.edp.iam.spi.java;

import com.el.edp.iam.spi.java.realm.EdpIamToken;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.subject.Subject;

/**
 * To listen the login events.
 *
 * <p>To indicate that listen all tokens, use the type of {@link EdpIamToken}.
 *
 * @see org.apache.shiro.realm.AuthenticatingRealm#onSuccessfulAuthenticated
 * @see org.apache.shiro.web.filter.authc.AuthenticatingFilter#onLoginSuccess
 */
public interface EdpIamLoginListener {

  /**
   * Callback on successful login.
   *
   * @param token The login token.
   * @param subject The login subject.
   */
  void onSuccessfulLogin(EdpIamToken token, Subject subject);

  /**
   * Callback on failed login.
   *
   * @param token The login token.
   * @param exception The exception thrown during login
   */
  void onFailedLogin(EdpIamToken token, AuthenticationException exception);

}
