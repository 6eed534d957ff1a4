package com.el.edp.iam.support.shiro.filter;

import com.el.edp.iam.api.java.EdpIamFilterTableRenewer;
import com.el.edp.iam.spi.java.EdpIamFilterTableBuilder;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.web.filter.mgt.DefaultFilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;

@Slf4j
public class EdpIamFilterTableDefaultRenewer implements EdpIamFilterTableRenewer {

  private final EdpIamShiroFilter filter;
  private final EdpIamFilterTableBuilder filterTableBuilder;

  public EdpIamFilterTableDefaultRenewer(EdpIamShiroFilter filter,
      EdpIamFilterTableBuilder filterTableBuilder) {
    this.filter = filter;
    this.filterTableBuilder = filterTableBuilder;
  }

  @Override
  public void renew() {
    // The table is built before the existing chains are cleared, so a failing build leaves the old
    // chains in place.
    EdpIamFilterTable filterTable = filterTableBuilder.build();

    // These casts assume the resolver and manager were created as in EdpIamShiroFilter; another
    // implementation throws ClassCastException.
    PathMatchingFilterChainResolver filterChainResolver
        = (PathMatchingFilterChainResolver) filter.getFilterChainResolver();
    DefaultFilterChainManager filterChainManager =
        (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();

    // Chains are removed before recreation so paths dropped from the new table stop matching; the
    // registered filters are kept.
    filterChainManager.getFilterChains().clear();
    filterTable.forEach(filterChainManager::createChain);

    log.info("[EDP-IAM] filter table was REFRESHED.");
  }

}
