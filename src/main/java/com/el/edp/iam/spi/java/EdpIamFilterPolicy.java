package com.el.edp.iam.spi.java;

/**
 * Defines an IAM shiro filter policy.
 */
public interface EdpIamFilterPolicy {

  /**
   * To control if this policy take effect.
   */
  boolean valid();

  /**
   * Supports Ant path pattern.
   */
  String getPathPattern();

  /**
   * Defines how our internal shiro filter find filters for the path.
   */
  String getFilterRules();

}
