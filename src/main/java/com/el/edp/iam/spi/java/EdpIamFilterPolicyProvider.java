package com.el.edp.iam.spi.java;

import java.util.List;

/**
 * Provides the IAM shiro filter policies.
 */
@FunctionalInterface
public interface EdpIamFilterPolicyProvider {
  /**
   * Policies whose valid() is false are meant not to take effect.
   */
  List<? extends EdpIamFilterPolicy> getFilterPolicies();
}
