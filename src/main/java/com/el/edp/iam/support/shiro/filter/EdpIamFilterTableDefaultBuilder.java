/*
 * Builds the filter table from the classpath security.ini file and the policies of an injected
 * provider. Entries are added in three passes: the "prior" section, then each valid provider
 * policy, then the "basic" section. The table is a LinkedHashMap, so a later pass that reuses a
 * pattern replaces its rules but keeps its first position. Basic entries therefore override
 * provider policies and prior ones, while prior patterns stay first in the order the chains are
 * created.
 */
package com.el.edp.iam.support.shiro.filter;

import com.el.edp.iam.spi.java.EdpIamFilterPolicyProvider;
import com.el.edp.iam.spi.java.EdpIamFilterTableBuilder;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.config.Ini;

@Slf4j
public class EdpIamFilterTableDefaultBuilder implements EdpIamFilterTableBuilder {

  private static final String INI_PATH = "classpath:security.ini";
  private static final String INI_PRIOR = "prior";
  private static final String INI_BASIC = "basic";

  private final EdpIamFilterPolicyProvider filterPolicyProvider;

  public EdpIamFilterTableDefaultBuilder(EdpIamFilterPolicyProvider filterPolicyProvider) {
    this.filterPolicyProvider = filterPolicyProvider;
  }

  @Override
  public EdpIamFilterTable build() {
    // The INI file is read again on every build, so edits to it are picked up when the table is
    // rebuilt.
    Ini ini = Ini.fromResourcePath(INI_PATH);

    EdpIamFilterTable policies = new EdpIamFilterTable(ini.getSection(INI_PRIOR));

    // Invalid policies are skipped silently rather than failing the build.
    filterPolicyProvider.getFilterPolicies().forEach(policy -> {
      if (policy.valid()) {
        policies.put(policy.getPathPattern(), policy.getFilterRules());
      }
    });

    // basic 是系统自带的权限策略
    policies.putAll(ini.getSection(INI_BASIC));
    log.debug("[EDP-IAM] filter policies: {}", policies);
    return policies;
  }

}
