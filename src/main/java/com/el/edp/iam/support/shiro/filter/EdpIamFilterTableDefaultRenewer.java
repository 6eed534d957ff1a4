package com.el.edp.iam.support.shiro.filter;

import com.el.edp.iam.api.java.EdpIamFilterTableRenewer;
import com.el.edp.iam.spi.java.EdpIamFilterTableBuilder;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamAbstractAuthzRule;

import java.util.List;
import java.util.stream.Collectors;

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
    // The table is built before the existing chains are replaced, so a failing build leaves the old
    // chains in place.
    EdpIamFilterTable filterTable = filterTableBuilder.build();

    // These casts assume the resolver and manager were created as in EdpIamShiroFilter; another
    // implementation throws ClassCastException.
    PathMatchingFilterChainResolver filterChainResolver
        = (PathMatchingFilterChainResolver) filter.getFilterChainResolver();
    DefaultFilterChainManager filterChainManager =
        (DefaultFilterChainManager) filterChainResolver.getFilterChainManager();

    // Chains are made in a new manager over the registered filters and swapped in whole, so paths
    // dropped from the new table stop matching and requests meanwhile keep the old chains.
    List<EdpIamAbstractAuthzRule> rules = filterChainManager.getFilters().values().stream()
        .filter(EdpIamAbstractAuthzRule.class::isInstance).map(EdpIamAbstractAuthzRule.class::cast)
        .collect(Collectors.toList());
    rules.forEach(rule -> rule.renewPaths(true));
    DefaultFilterChainManager renewedManager = new DefaultFilterChainManager();
    renewedManager.setFilters(filterChainManager.getFilters());
    filterTable.forEach(renewedManager::createChain);
    filterChainResolver.setFilterChainManager(renewedManager);
    rules.forEach(rule -> rule.renewPaths(false));

    log.info("[EDP-IAM] filter table was REFRESHED.");
  }

}
