/*
 * Wires the IAM security stack into Spring. It builds a default permission resolver and a security
 * manager from all realm beans and any login listeners. It also builds the IAM servlet filter with
 * its filter table and optional extra rules, and a registration that puts that filter in front of
 * every request. The resolver, table builder and renewer defaults give way when the application
 * defines its own bean of that type.
 */
package com.el.edp.iam.support.shiro;

import com.el.edp.iam.api.java.EdpIamFilterTableRenewer;
import com.el.edp.iam.spi.java.EdpIamFilterPolicyProvider;
import com.el.edp.iam.spi.java.EdpIamFilterTableBuilder;
import com.el.edp.iam.spi.java.EdpIamLoginListener;
import com.el.edp.iam.spi.java.realm.EdpIamRealm;
import com.el.edp.iam.support.repository.EdpIamRepositoryConfiguration;
import com.el.edp.iam.support.repository.account.EdpIamPermission;
import com.el.edp.iam.support.shiro.filter.EdpIamFilterTableDefaultBuilder;
import com.el.edp.iam.support.shiro.filter.EdpIamFilterTableDefaultRenewer;
import com.el.edp.iam.support.shiro.filter.EdpIamShiroFilter;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamRule;
import com.el.edp.iam.support.shiro.filter.rule.EdpIamRuleProvider;
import com.el.edp.web.EdpWebSecurityConfiguration;
import com.el.edp.web.EdpWebXsrfChecker;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.shiro.authz.permission.PermissionResolver;
import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@AutoConfigureAfter({EdpWebSecurityConfiguration.class, EdpIamRepositoryConfiguration.class})
@Configuration
public class EdpIamShiroConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpIamShiroConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    PermissionResolver edpIamPermissionResolver() {
        log.info("[EDP-IAM] edpIamPermissionResolver");
        // Strings are resolved by EdpIamPermission's static resolvePermission; since this bean is
        // non-null, the authorizer always uses it rather than literal matching.
        return EdpIamPermission::resolvePermission;
    }

    @Bean
    EdpIamShiroSecurityManager edpIamShiroSecurityManager(
            List<EdpIamRealm> realms,
            PermissionResolver permissionResolver,
            ObjectProvider<List<EdpIamLoginListener>> listeners) {
        // The authenticator tries the realms in the order Spring supplies them, and Shiro rejects
        // an empty realm list when the manager is built.
        log.info("[EDP-IAM] edpIamShiroSecurityManager ({} realms)", realms.size());
        return new EdpIamShiroSecurityManager(
                realms,
                permissionResolver,
                Optional.ofNullable(listeners.getIfAvailable()).orElse(Collections.emptyList()));
    }

    @Bean
    EdpIamShiroFilter edpIamShiroFilter(
            EdpIamShiroSecurityManager securityManager,
            EdpIamFilterTableBuilder filterTableBuilder,
            EdpWebXsrfChecker xsrfChecker,
            ObjectProvider<EdpIamRuleProvider> extraRulesProvider) {
        log.info("[EDP-IAM] edpIamShiroFilter");
        // Without an EdpIamRuleProvider bean, the filter gets an empty extra-rule list.
        List<EdpIamRule> extraRules = Optional.ofNullable(extraRulesProvider.getIfAvailable())
                .map(EdpIamRuleProvider::filters)
                .orElse(Collections.emptyList());
        return new EdpIamShiroFilter(
                securityManager,
                extraRules,
                filterTableBuilder.build(),
                xsrfChecker);
    }

    @Bean
    FilterRegistrationBean edpIamShiroFilterRegistrationBean(AbstractShiroFilter shiroFilter) {
        log.info("[EDP-IAM] edpIamShiroFilterRegistrationBean");
        FilterRegistrationBean bean = new FilterRegistrationBean();
        bean.setFilter(shiroFilter);
        bean.addInitParameter("targetFilterLifecycle", "true");
        bean.addUrlPatterns("/*");
        return bean;
    }

    @Bean
    LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
        log.info("[EDP-IAM] lifecycleBeanPostProcessor");
        // Calls init and destroy on Shiro beans that implement Initializable or Destroyable as the
        // Spring context starts and stops.
        return new LifecycleBeanPostProcessor();
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamFilterTableBuilder edpIamFilterTableDefaultBuilder(EdpIamFilterPolicyProvider filterPolicyProvider) {
        log.info("[EDP-IAM] edpIamFilterTableDefaultBuilder");
        return new EdpIamFilterTableDefaultBuilder(filterPolicyProvider);
    }

    @Bean
    @ConditionalOnMissingBean
    EdpIamFilterTableRenewer edpIamFilterTableDefaultRenewer(EdpIamShiroFilter iamFilter, EdpIamFilterTableBuilder filterTableBuilder) {
        log.info("[EDP-IAM] edpIamFilterTableDefaultRenewer");
        // The renewer receives the same filter and builder instances used above.
        return new EdpIamFilterTableDefaultRenewer(iamFilter, filterTableBuilder);
    }
}
