/*
 * Sets up the Spring AOP pieces that let Shiro's authorization annotations on Spring beans be
 * enforced: an auto-proxy creator that wraps matching beans, and an advisor that checks those
 * annotations against the injected web security manager.
 */
package com.el.edp.iam.support.shiro;

import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.web.mgt.WebSecurityManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EdpIamShiroAnnotationConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpIamShiroAnnotationConfiguration.class);

    @Bean
    DefaultAdvisorAutoProxyCreator defaultAdvisorAutoProxyCreator() {
        log.info("[EDP-IAM] defaultAdvisorAutoProxyCreator");
        return new DefaultAdvisorAutoProxyCreator() {
            {
                // With the prefix option on, the creator applies only advisor beans whose names
                // start with its prefix, not every advisor in the context.
                setUsePrefix(true);
            }
        };
    }

    @Bean
    AuthorizationAttributeSourceAdvisor authorizationAttributeSourceAdvisor(WebSecurityManager securityManager) {
        log.info("[EDP-IAM] authorizationAttributeSourceAdvisor");
        return new AuthorizationAttributeSourceAdvisor() {
            {
                setSecurityManager(securityManager);
            }
        };
    }
}
