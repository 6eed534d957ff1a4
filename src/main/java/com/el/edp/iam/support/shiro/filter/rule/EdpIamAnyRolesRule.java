/*
 * Path rule, named anyroles, that allows a request when the subject has at least one of the roles
 * listed in the path's config. Denial uses the base class's 403 response.
 */
package com.el.edp.iam.support.shiro.filter.rule;

import java.util.Arrays;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.StringUtils;

@Slf4j
public class EdpIamAnyRolesRule extends EdpIamAbstractAuthzRule {

  public static final String NAME = "anyroles";

  public EdpIamAnyRolesRule() {
    super(NAME);
  }

  @Override
  protected Object parsePathConfig(String path, String config) {
    // Runs when the chain is created, so a missing role list fails table loading rather than a
    // request.
    if (!StringUtils.hasText(config)) {
      throw new IllegalArgumentException("[EDP-IAM] No filter config on " + path);
    }

    // Shiro's split uses commas and trims each token; for example "admin, ops" gives ["admin",
    // "ops"].
    String[] roles = StringUtils.split(config);
    if (roles.length == 0) {
      throw new IllegalArgumentException("[EDP-IAM] No filter config on " + path);
    }

    return roles;
  }

  @Override
  protected boolean isAccessAllowed(
      HttpServletRequest request, HttpServletResponse response, Object config)
      throws Exception {
    String[] roles = (String[]) config;
    Subject subject = getSubject();

    // Stops at the first role the subject has, so a subject with only "ops" passes for the example
    // above.
    boolean allowed = Stream.of(roles).anyMatch(subject::hasRole);

    if (!allowed && log.isTraceEnabled()) {
      log.trace("[EDP-IAM] No matched role in roles: {}", Arrays.toString(roles));
    }

    return allowed;
  }

}
