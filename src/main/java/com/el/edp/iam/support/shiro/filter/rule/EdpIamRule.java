/*
 * Base class for the named request rules. Each rule is a Shiro advice filter that passes disabled
 * or preflight requests through and hands the rest to the subclass's filter method. When filter
 * returns false the chain stops, and the response status the subclass set is what the client
 * receives.
 */
package com.el.edp.iam.support.shiro.filter.rule;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.servlet.AdviceFilter;
import org.springframework.http.HttpMethod;

@Slf4j
public abstract class EdpIamRule extends AdviceFilter {

  /**
   * Looks up the subject for the current request.
   */
  protected Subject getSubject() {
    return SecurityUtils.getSubject();
  }

  /**
   * The name set here is the key the rule is registered under and referred to in chain
   * definitions.
   */
  protected EdpIamRule(String name) {
    this.setName(name);
  }

  @Override
  public String getName() { // to increase its access level
    return super.getName();
  }

  protected abstract boolean filter(HttpServletRequest request,
      HttpServletResponse response) throws Exception;

  @Override
  protected boolean preHandle(ServletRequest servletRequest,
      ServletResponse servletResponse) throws Exception {
    if (!isEnabled()) {
      log.trace("[EDP-IAM] This Filter is disabled, so passthrough immediately.");
      return true;
    }

    HttpServletRequest request = (HttpServletRequest) servletRequest;

    // resolve returns null for unknown methods, so those are not treated as preflight and go on to
    // filter.
    if (HttpMethod.resolve(request.getMethod()) == HttpMethod.OPTIONS) {
      log.trace("[EDP-IAM] This is a preflight request, so passthrough immediately.");
      return true;
    }

    return this.filter(
        (HttpServletRequest) servletRequest,
        (HttpServletResponse) servletResponse);
  }

}
