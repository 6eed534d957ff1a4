/*
 * Filter policy for one REST resource: it maps the resource path to a chain that runs the
 * anti-CSRF check, then requires authentication, then checks the resource code against the request
 * method.
 */
package com.el.edp.iam.support.shiro.filter;

import com.el.edp.iam.spi.java.EdpIamFilterPolicy;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamAuthcRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamRestAuthzRule;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import org.springframework.util.StringUtils;

@ToString
@EqualsAndHashCode(of = "resPath")
public final class EdpIamRestFilterPolicy implements EdpIamFilterPolicy {

  @Getter
  private final String resPath;

  @Getter
  private final String resCode;

  protected EdpIamRestFilterPolicy(String resPath, String resCode) {
    this.resPath = resPath;
    this.resCode = resCode;
  }

  @Override
  public boolean valid() {
    // Both path and code must contain non-whitespace text, or the builder drops the policy.
    return StringUtils.hasText(resPath) && StringUtils.hasText(resCode);
  }

  @Override
  public String getPathPattern() {
    return resPath;
  }

  @Override
  public String getFilterRules() {
    // For resCode "order" this gives "anticsrf,authc,rest[order]"; the bracketed part is handed to
    // the rest rule as its path config.
    return "anticsrf,"
        + EdpIamAuthcRule.NAME + ","
        + EdpIamRestAuthzRule.NAME + "[" + resCode + "]";
  }

  /**
   * Copies the resource's path and code; equality uses the path alone, so two policies for one
   * path with different codes compare equal.
   */
  public static EdpIamRestFilterPolicy of(EdpIamResource resource) {
    return new EdpIamRestFilterPolicy(resource.getPath(), resource.getCode());
  }

}
