/*
 * Servlet filter that routes each request through a Shiro filter chain chosen by path. On
 * construction it installs the security manager and builds a path-matching resolver. The resolver
 * gets its own named rules in place of Shiro's defaults, then one chain per filter-table entry.
 * Chains refer to rules by name, so every rule must be registered before the table's chains are
 * created.
 */
package com.el.edp.iam.support.shiro.filter;

import com.el.edp.iam.support.shiro.EdpIamShiroSecurityManager;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamAntiCsrfRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamAnyRolesRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamAuthcRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamRestAuthzRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamRule;
import com.el.edp.web.EdpWebXsrfChecker;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.web.filter.mgt.DefaultFilter;
import org.apache.shiro.web.filter.mgt.FilterChainManager;
import org.apache.shiro.web.filter.mgt.PathMatchingFilterChainResolver;
import org.apache.shiro.web.servlet.AbstractShiroFilter;

@Slf4j
public class EdpIamShiroFilter extends AbstractShiroFilter {

  public EdpIamShiroFilter(EdpIamShiroSecurityManager securityManager,
      List<EdpIamRule> rules, EdpIamFilterTable table,
      EdpWebXsrfChecker xsrfChecker) {
    this.setSecurityManager(securityManager);
    // The resolver is built once here; later changes replace its chain manager rather than this
    // resolver.
    this.setFilterChainResolver(createFilterChainResolver(rules, table, xsrfChecker));
  }

  /**
   * The two steps run in this order because createChain looks up each filter name in the table's
   * rule strings among the filters already registered.
   */
  private PathMatchingFilterChainResolver createFilterChainResolver(
      List<EdpIamRule> extraRules, EdpIamFilterTable table, EdpWebXsrfChecker xsrfChecker) {
    PathMatchingFilterChainResolver filterChainResolver
        = new PathMatchingFilterChainResolver();
    FilterChainManager filterChainManager
        = filterChainResolver.getFilterChainManager();

    // step 1: configure default rules
    buildFilterRules(filterChainManager, xsrfChecker, extraRules);

    // step 2: configure chains
    table.forEach(filterChainManager::createChain);
    return filterChainResolver;
  }

  /**
   * Shiro's built-in filters are removed first, so a table can only use the names registered here:
   * anticsrf, authc, anyroles, rest, anon and the names of the extra rules.
   */
  private void buildFilterRules(
      FilterChainManager filterChainManager,
      EdpWebXsrfChecker xsrfChecker,
      List<EdpIamRule> extraRules) {
    // clear built-in DefaultFilters
    filterChainManager.getFilters().clear();

    // re-construct default rules
    addRule(filterChainManager, new EdpIamAntiCsrfRule(xsrfChecker));
    addRule(filterChainManager, new EdpIamAuthcRule());
    addRule(filterChainManager, new EdpIamAnyRolesRule());
    addRule(filterChainManager, new EdpIamRestAuthzRule());

    // Shiro's anon filter is kept so table entries can mark public paths.
    addAnonRule(filterChainManager);

    // register external rules
    extraRules.forEach(rule -> addRule(filterChainManager, rule));
  }

  private void addRule(FilterChainManager filterChainManager, EdpIamRule rule) {
    // The rule is stored under its own name, which is the name chain definitions use.
    filterChainManager.addFilter(rule.getName(), rule);
  }

  private void addAnonRule(FilterChainManager filterChainManager) {
    filterChainManager.addFilter(DefaultFilter.anon.name(), DefaultFilter.anon.newInstance());
  }

}
