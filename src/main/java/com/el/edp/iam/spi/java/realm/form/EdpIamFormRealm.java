/*
 * Form-login realm that adds a captcha check to token recognition, so a form token whose captcha
 * fails is rejected before any account lookup.
 */
package com.el.edp.iam.spi.java.realm.form;

import com.el.edp.iam.spi.java.realm.EdpIamRealm;
import com.el.edp.iam.spi.java.realm.EdpIamToken;
import com.el.edp.iam.support.util.EdpIamOp;
import com.el.edp.util.EdpOpException;
import com.el.edp.web.EdpWebCaptchaChecker;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Extends default {@link EdpIamRealm}, to support the traditional login form.
 */
public abstract class EdpIamFormRealm extends EdpIamRealm {

  private static final Logger log = LoggerFactory.getLogger(EdpIamFormRealm.class);

  /**
   * Injected by Spring, so the realm must be created as a Spring bean before checkToken can run.
   */
  @Autowired
  private EdpWebCaptchaChecker captchaChecker;

  protected EdpIamFormRealm(final Class<? extends EdpIamFormToken> tokenClass) {
    super(tokenClass);
  }

  @Override
  protected EdpIamToken checkToken(HttpServletRequest request, EdpIamToken uncastToken) throws EdpOpException {

    EdpIamFormToken token = (EdpIamFormToken) uncastToken;
    // A failed captcha throws NG_CAPTCHA out of recognizeToken; on success the same token is
    // returned unchanged.
    if (!captchaChecker.check(token.getCaptcha())) {
      throw new EdpOpException(EdpIamOp.NG_CAPTCHA);
    }

    return uncastToken;
  }

}
