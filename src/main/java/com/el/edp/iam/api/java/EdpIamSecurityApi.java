/*
 * Web endpoints for XSRF tokens, captcha images, login, logout and reading the current principal.
 * Login takes a token from the first realm of the security manager that recognizes the request,
 * then ends the Shiro subject's current session or login. It carries any open-id principal into
 * the new session before authenticating. Logout unbinds the open-id when a binder is configured
 * and then calls the onLogout hook. isObscureResponse and onLogout are protected hooks for
 * subclasses.
 */
package com.el.edp.iam.api.java;

import com.el.edp.iam.spi.java.realm.EdpIamRealm;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcAccountBinder;
import com.el.edp.iam.spi.java.realm.oidc.EdpIamOidcTokenPrincipal;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;
import com.el.edp.iam.support.shiro.EdpIamShiroSecurityManager;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.iam.support.util.EdpIamUtil;
import com.el.edp.iam.support.util.captcha.EdpIamCaptchaUtil;
import com.el.edp.util.EdpOpException;

import java.io.IOException;
import java.util.Base64;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.CredentialsException;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

public class EdpIamSecurityApi {

  private static final Logger log = LoggerFactory.getLogger(EdpIamSecurityApi.class);

  @Autowired
  private EdpIamShiroSecurityManager securityManager;

  /**
   * Optional: when no OIDC binder bean exists, logout skips the open-id unbinding.
   */
  @Autowired(required = false)
  private EdpIamOidcAccountBinder oidcAccountBinder;

  @Autowired
  private EdpIamPrincipalService principalService;

  /**
   * When true, a bad account and bad credentials both report NG_ACCOUNT, so the response does not
   * tell which of the two failed.
   */
  protected boolean isObscureResponse() {
    return true;
  }

  @RequestMapping(path = "/xsrf", method = RequestMethod.HEAD)
  public void xsrfToken(HttpServletRequest request, HttpServletResponse response) {
    EdpIamUtil.createXsrfToken(request, response);
  }

  @RequestMapping(path = "/ssrf", method = RequestMethod.HEAD)
  public void ssrfToken(HttpServletRequest request, HttpServletResponse response) {
    // Makes sure a session exists before the XSRF token is issued.
    request.getSession(true);
    xsrfToken(request, response);
  }

  @GetMapping("/captcha")
  public String generateCaptcha(HttpServletRequest request) throws IOException {
    byte[] captchaImageBytes = EdpIamCaptchaUtil.generate(request);
    // The captcha image bytes go back to the client as a Base64 string.
    return Base64.getEncoder().encodeToString(captchaImageBytes);
  }

  @PostMapping("/login")
  public void login(HttpServletRequest request) {
    // The token is recognized before any session change, so an unsupported request fails with
    // NG_UNSUPPORTED and leaves the current login untouched.
    final EdpIamToken token = recognizeToken(request);

    final Subject subject = SecurityUtils.getSubject();
    // Read first, because both branches below end the current session.
    final EdpIamOidcTokenPrincipal oidcPrincipal = EdpIamOidcTokenPrincipal.loadFromSession(request.getSession());
    if (subject.isAuthenticated()) {
      subject.logout();
    } else {
      subject.getSession().stop();
    }
    // An open-id left by an earlier open-id login moves into the fresh session, so that a form
    // login there can still bind it.
    if (oidcPrincipal != null) {
      oidcPrincipal.saveIntoSession(request.getSession());
    }

    try {
      subject.login(token);
    } catch (AccountException e) {
      throw new EdpOpException(isObscureResponse()
          ? EdpIamOp.NG_ACCOUNT
          : EdpIamOp.NG_PRINCIPAL);
    } catch (CredentialsException e) {
      throw new EdpOpException(isObscureResponse()
          ? EdpIamOp.NG_ACCOUNT
          : EdpIamOp.NG_CREDENTIAL);
    }
  }

  private EdpIamToken recognizeToken(HttpServletRequest request) {
    // Each realm is cast to EdpIamRealm, so every configured realm must be of that type. findFirst
    // keeps realm order, so the earliest realm that returns a token wins.
    return securityManager.getRealms()
        .stream()
        .map(r -> (EdpIamRealm) r)
        .map(r -> r.recognizeToken(request))
        .filter(Optional::isPresent)
        .findFirst()
        .map(Optional::get)
        .orElseThrow(() -> new EdpOpException(EdpIamOp.NG_UNSUPPORTED));
  }

  @PostMapping("/logout")
  public void logout() {
    try {
      final Subject subject = SecurityUtils.getSubject();
      if (subject.isAuthenticated()) {
        // Taken before logout, which clears the principal from the subject.
        final EdpIamPrincipal principal = (EdpIamPrincipal) subject.getPrincipal();
        subject.logout();
        if (oidcAccountBinder != null) {
          oidcAccountBinder.unbindOpenId(principal);
        }
        onLogout(principal);
      }
    } catch (SessionException ex) {
      log.trace("[EDP-IAM] Encountered session exception during logout. This can generally safely be ignored.");
    }
  }

  protected void onLogout(EdpIamPrincipal principal) {
  }

  @GetMapping("/principal")
  public ResponseEntity<Object> principal() {
    // A non-user principal gets 204 No Content instead of a body.
    return principalService.isUser()
        ? ResponseEntity.ok(principalService.getPrincipal())
        : ResponseEntity.noContent().build();
  }
}
