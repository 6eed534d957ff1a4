package com.el.edp.iam.spi.java;

import com.el.edp.iam.support.shiro.filter.EdpIamFilterTable;

/**
 * Builds filter table for the shiro filter factory.
 *
 * <p>Unlike {@link EdpIamFilterPolicyProvider}, this builder provides an almost complete filter table,
 * and leaves the work of options decorating to the internal implementation.
 *
 * @see org.apache.shiro.web.filter.mgt.DefaultFilterChainManager#setFilterChainDefinitionMap
 * @see org.apache.shiro.web.filter.mgt.DefaultFilterChainManager#createChain
 */
@FunctionalInterface
public interface EdpIamFilterTableBuilder {

  /**
   * Builds the filter table.
   */
  EdpIamFilterTable build();

}
