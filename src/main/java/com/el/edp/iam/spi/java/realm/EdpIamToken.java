package com.el.edp.iam.spi.java.realm;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * The login token.
 *
 * <p>Unlike the native token {@link AuthenticationToken}, it provides more options for parsing.
 */
public interface EdpIamToken extends AuthenticationToken {

  /**
   * Returns false when the request holds no data for this token type, letting another realm try.
   */
  boolean parse(HttpServletRequest request);

}
