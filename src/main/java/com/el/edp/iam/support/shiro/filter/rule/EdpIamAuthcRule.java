/*
 * Rule registered under Shiro's authc name that lets a request continue only when the current
 * subject is authenticated, answering 401 Unauthorized otherwise.
 */
package com.el.edp.iam.support.shiro.filter.rule;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.web.filter.mgt.DefaultFilter;

@Slf4j
public class EdpIamAuthcRule extends EdpIamRule {

  public static final String NAME = DefaultFilter.authc.name();

  public EdpIamAuthcRule() {
    super(NAME);
  }

  @Override
  protected boolean filter(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    // A subject known only through remember-me is not authenticated in Shiro, so it is refused
    // here too.
    boolean allowed = getSubject().isAuthenticated();

    if (!allowed) {
      log.trace("[EDP-IAM] Anonymous is NOT ALLOWED.");
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    return allowed;
  }

}
