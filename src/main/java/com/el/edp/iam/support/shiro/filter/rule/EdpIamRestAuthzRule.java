/*
 * Path rule registered under Shiro's rest name. For each path it stores the bracketed resource
 * code and checks a permission made of that code and the request method. Denial gives the base
 * class's 403 response.
 */
package com.el.edp.iam.support.shiro.filter.rule;

import com.el.edp.iam.support.repository.account.EdpIamPermission;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.filter.mgt.DefaultFilter;
import org.springframework.http.HttpMethod;

@Slf4j
public class EdpIamRestAuthzRule extends EdpIamAbstractAuthzRule {

  public static final String NAME = DefaultFilter.rest.name();

  public EdpIamRestAuthzRule() {
    super(NAME);
  }

  @Override
  protected Object parsePathConfig(String path, String config) {
    // Parsing happens when the chain is created, so an empty code fails table loading.
    if (!StringUtils.hasText(config)) {
      throw new IllegalArgumentException("[EDP-IAM] No config on " + path);
    }

    log.info("[EDP-IAM] parse config on path: {} -> {}", config, path);
    return config;
  }

  @Override
  protected boolean isAccessAllowed(HttpServletRequest request,
      HttpServletResponse response, Object config) throws Exception {
    // The method is upper-cased; a GET to a path configured with resource code "order" checks the
    // permission resCode "order", actCode "GET".
    String actCode = request.getMethod().toUpperCase();

    if (HttpMethod.OPTIONS.name().equals(actCode)) {
      return true; // OPTIONS 预检请求直接放行
    }

    String resCode = (String) config;
    EdpIamPermission permission = EdpIamPermission.builder()
        .resCode(resCode)
        .actCode(actCode)
        .build();
    log.debug("[EDP-IAM] check permission: {}", permission);

    // Whether the permission is granted is decided by the subject's security manager and realms.
    return getSubject().isPermitted(permission);
  }

}
