package com.el.edp.iam.support;

import com.el.edp.EdpAppProperties;
import com.el.edp.cds.spi.java.dic.EdpDicRepository;
import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.iam.support.shiro.EdpIamUserPrincipal;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.session.config.annotation.web.http.SpringHttpSessionConfiguration;

/**
 * [EDP-IAM] 基础设施配置。
 */
@Slf4j
@AutoConfigureAfter({SpringHttpSessionConfiguration.class})
@Configuration
public class EdpIamConfiguration {

    /**
     * 提供当前登录的用户主体。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamPrincipalService edpIamPrincipalService() {
        log.info("[EDP-IAM] edpIamPrincipalService");
        // Falls back to the daemon principal when no user is logged in, or outside a request where
        // no subject is bound to the thread, so callers never receive null; the cast fails if the
        // subject holds a principal of another type.
        return () -> {
            Subject subject = ThreadContext.getSubject();
            EdpIamUserPrincipal principal = subject == null ? null : (EdpIamUserPrincipal) subject.getPrincipal();
            return Optional.ofNullable(principal)
                .orElse(EdpIamUserPrincipal.DAEMON_PRINCIPAL);
        };
    }

    /**
     * 提供用户语言翻译。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpDicTranslator edpIamPrincipalTranslator(
        EdpIamPrincipalService principalService,
        EdpDicRepository dicRepository) {

        // Only created when no other translator bean exists; it needs an EdpDicRepository bean to
        // be present.
        log.info("[EDP-IAM] edpIamPrincipalTranslator");
        return new EdpIamPrincipalTranslator(principalService, dicRepository);
    }

    // Not conditional, so this manager is always registered and cannot be replaced by defining
    // another bean of the same type.
    @Bean
    EdpIamDefaultPrincipalManager edpIamDefaultPrincipalManager(
        ApplicationContext applicationContext,
        EdpAppProperties appProperties) {

        log.info("[EDP-IAM] edpIamDefaultPrincipalManager");
        return new EdpIamDefaultPrincipalManager(applicationContext, appProperties);
    }
}
