package com.el.edp.iam.support.shiro.filter.rule;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.util.AntPathMatcher;
import org.apache.shiro.util.PatternMatcher;
import org.apache.shiro.web.filter.PathConfigProcessor;
import org.apache.shiro.web.util.WebUtils;

/**
 * API 鉴权抽象基类，仿 {@link org.apache.shiro.web.filter.authz.AuthorizationFilter} 规则进行设计
 */
@Slf4j
public abstract class EdpIamAbstractAuthzRule extends EdpIamRule
    implements PathConfigProcessor {

  protected PatternMatcher pathMatcher = new AntPathMatcher();
  protected volatile Map<String, Object> appliedPaths = new LinkedHashMap<>();
  // paths configured while the filter table is renewed; they replace appliedPaths when it ends
  private Map<String, Object> renewedPaths;

  protected EdpIamAbstractAuthzRule(String name) {
    super(name);
  }

  /**
   * 解析配置（反序列化）
   *
   * @param path 请求路径
   * @param config 授权配置
   * @return 规则实体
   */
  protected abstract Object parsePathConfig(String path, String config);

  @Override
  public final Filter processPathConfig(String path, String config) {
    log.trace("[EDP-IAM] Filter config [{}] on path: {}", config, path);
    (renewedPaths != null ? renewedPaths : appliedPaths).put(path, parsePathConfig(path, config));
    return this;
  }

  /**
   * Begins (true) or ends (false) a renewal: the paths configured in between replace all applied
   * paths, in their new order.
   */
  public void renewPaths(boolean begin) {
    if (begin) {
      renewedPaths = new LinkedHashMap<>();
    } else {
      appliedPaths = renewedPaths;
      renewedPaths = null;
    }
  }

  @Override
  protected boolean filter(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    if (isAccessAllowed(request, response)) {
      return true; // access granted
    }
    handleAccessDenied(request, response);
    return false;
  }

  /**
   * 权限判定
   *
   * @param request 请求
   * @return 是否允许
   * @throws Exception io
   */
  protected boolean isAccessAllowed(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    // 符合条件的匹配规则可能有多条，但只能再选出第一条进行规则处理，
    // 类似于 servlet 自己的过滤器，总是由下一个过滤器处理请求或者响应，
    // 但是这里没有明确的下一个，因为只能先筛出符合条件的过滤器，再进行权限判定
    if (appliedPaths.isEmpty()) {
      // 当前接口不需要任何授权策略，放行
      log.trace("[EDP-IAM] `appliedPaths` is empty, so passthrough immediately.");
      return true;
    }

    for (Map.Entry<String, Object> pathConfig : appliedPaths.entrySet()) {
      String pattern = pathConfig.getKey();

      // Only the first matching pattern in registration order is checked, so a broader pattern
      // registered earlier hides narrower later ones.
      if (pathsMatch(pattern, request)) {
        log.trace("[EDP-IAM] Current requestURI matches pattern '{}'.", pattern);
        return isAccessAllowed(request, response, pathConfig.getValue());
      }
    }

    // 未匹配到任何权限规则，直接放行
    return true;
  }

  protected boolean pathsMatch(String pattern, HttpServletRequest request) {
    String requestURI = WebUtils.getPathWithinApplication(request);
    return pathsMatch(pattern, requestURI);
  }

  protected boolean pathsMatch(String pattern, String path) {
    return pathMatcher.matches(pattern, path);
  }

  protected abstract boolean isAccessAllowed(
      HttpServletRequest request, HttpServletResponse response, Object config) throws Exception;

  protected void handleAccessDenied(HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
  }

}
