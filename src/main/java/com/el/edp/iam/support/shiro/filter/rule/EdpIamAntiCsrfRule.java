/*
 * Rejects requests that fail the injected XSRF checker, answering 400 Bad Request. Returning false
 * stops the filter chain.
 */
package com.el.edp.iam.support.shiro.filter.rule;

import com.el.edp.web.EdpWebXsrfChecker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EdpIamAntiCsrfRule extends EdpIamRule {

  public static final String NAME = "anticsrf";

  private final EdpWebXsrfChecker checker;

  public EdpIamAntiCsrfRule(EdpWebXsrfChecker checker) {
    super(NAME);
    this.checker = checker;
  }

  @Override
  protected boolean filter(HttpServletRequest request, HttpServletResponse response) {
    // Runs for every request routed to this rule; OPTIONS requests and a disabled rule never reach
    // here.
    boolean allowed = checker.check(request);

    if (!allowed) {
      log.trace("[EDP-IAM] Anti-CSRF check FAILED.");
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

    return allowed;
  }

}
