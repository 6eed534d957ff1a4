/*
 * Registers the default database-backed IAM services. MyBatis mappers are scanned from the mapper
 * package, the REST operations package is component-scanned, and setup is ordered after the DAM
 * and CDS configurations. The user and role mappers injected through the constructor are shared by
 * several beans. Most service beans are conditional on a missing bean, so an application bean of
 * the same type replaces the default and is then wired into the defaults that depend on it. The
 * four name and org sources are created unconditionally and register themselves with their
 * managers.
 */
package com.el.edp.iam.support.repository;

import com.el.edp.cds.starter.EdpCdsConfiguration;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgSourceManager;
import com.el.edp.dam.starter.EdpDamConfiguration;
import com.el.edp.iam.api.java.EdpIamAuthzOpsService;
import com.el.edp.iam.api.java.EdpIamAuthzService;
import com.el.edp.iam.api.java.EdpIamCredentialOpsService;
import com.el.edp.iam.api.java.EdpIamCredentialService;
import com.el.edp.iam.api.java.EdpIamUserOpsService;
import com.el.edp.iam.api.rest.EdpIamUserOps;
import com.el.edp.iam.spi.java.EdpIamAccountProvider;
import com.el.edp.iam.spi.java.EdpIamFilterPolicyProvider;
import com.el.edp.iam.spi.java.EdpIamUserIdentifier;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamAuthzOpsMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamOidcMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamPasswordResetMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamRoleMapper;
import com.el.edp.iam.support.repository.mapper.EdpIamUserMapper;
import com.el.edp.iam.support.repository.service.EdpIamDefaultAccountProvider;
import com.el.edp.iam.support.repository.service.EdpIamDefaultAuthzOpsService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultAuthzService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultCredentialOpsService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultCredentialService;
import com.el.edp.iam.support.repository.service.EdpIamDefaultUserIdentifier;
import com.el.edp.iam.support.repository.service.EdpIamDefaultUserOpsService;
import com.el.edp.iam.support.repository.source.EdpIamRoleNameSource;
import com.el.edp.iam.support.repository.source.EdpIamRoleOrgSource;
import com.el.edp.iam.support.repository.source.EdpIamUserNameSource;
import com.el.edp.iam.support.repository.source.EdpIamUserOrgSource;
import com.el.edp.iam.support.shiro.filter.EdpIamRestFilterPolicy;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * [EDP-IAM] 存储库配置。
 */
@Slf4j
@MapperScan(basePackageClasses = {EdpIamUserMapper.class})
@ComponentScan(basePackageClasses = {EdpIamUserOps.class})
@AutoConfigureAfter({EdpDamConfiguration.class, EdpCdsConfiguration.class})
@RequiredArgsConstructor
@Configuration
public class EdpIamRepositoryConfiguration {

    // Used by the identifier, the user ops service, the credential ops service and all four
    // sources, so these read users through the same mapper bean.
    private final EdpIamUserMapper userMapper;

    // Used by the user ops service, the role name source and both org sources.
    private final EdpIamRoleMapper roleMapper;

    /**
     * 提供默认的（基于数据库定义）过滤策略。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamFilterPolicyProvider edpIamFilterPolicyProvider(
        EdpIamAuthzOpsMapper authzOpsMapper) {

        log.info("[EDP-IAM] edpIamFilterPolicyProvider");
        // Resources are queried afresh on every call rather than once at startup, so database
        // changes appear in the next list built; each resource row becomes one policy, e.g. three
        // rows give three policies.
        return () -> {
            List<EdpIamRestFilterPolicy> filterPolicies = authzOpsMapper.getResources().stream()
                .map(EdpIamRestFilterPolicy::of)
                .collect(Collectors.toList());
            log.debug("[EDP-IAM] filterPolicies: {}", filterPolicies);
            return filterPolicies;
        };
    }

    /**
     * 提供默认的（基于数据库定义）用户标识符。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamUserIdentifier edpIamDefaultUserIdentifier() {
        log.info("[EDP-IAM] edpIamDefaultUserIdentifier");
        // The default identifier reads through the shared user mapper; an application-supplied
        // identifier replaces it and is then passed to the account provider and the user ops
        // service.
        return new EdpIamDefaultUserIdentifier(userMapper);
    }

    /**
     * 提供默认的（基于数据库定义）权限服务。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamAuthzService edpIamDefaultAuthzService(EdpIamAuthzMapper authzMapper) {
        log.info("[EDP-IAM] edpIamDefaultAuthzService");
        // Whichever authz service ends up registered is also handed to the account provider below.
        return new EdpIamDefaultAuthzService(authzMapper);
    }

    /**
     * 提供默认的（基于数据库定义）账号信息服务。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamAccountProvider edpIamDefaultAccountProvider(
        EdpIamUserIdentifier userIdentifier,
        EdpIamUserMapper userMapper,
        EdpIamOidcMapper oidcMapper,
        EdpIamAuthzService authzService) {

        log.info("[EDP-IAM] edpIamDefaultAccountProvider");
        // The identifier and authz service arrive as resolved by Spring, so they may be
        // application beans rather than the defaults above.
        return new EdpIamDefaultAccountProvider(userIdentifier, userMapper, oidcMapper, authzService);
    }

    /**
     * 提供默认的（基于数据库定义）用户管理服务。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamUserOpsService edpIamDefaultUserOpsService(
        ApplicationEventPublisher eventPublisher,
        EdpIamCredentialService credentialService,
        EdpIamUserIdentifier userIdentifier) {

        log.info("[EDP-IAM] edpIamDefaultUserOpsService");
        // Injected collaborators are combined with both shared mappers; the credential service is
        // whichever EdpIamCredentialService bean is present.
        return new EdpIamDefaultUserOpsService(eventPublisher, credentialService, userIdentifier, userMapper, roleMapper);
    }

    /**
     * 提供默认的用户凭据验证服务。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamCredentialService edpIamDefaultCredentialService() {
        log.info("[EDP-IAM] edpIamDefaultCredentialService");
        // Built with no arguments, so it needs no mapper or other bean; as a singleton, the same
        // instance is injected into both the user ops and credential ops services.
        return new EdpIamDefaultCredentialService();
    }

    /**
     * 提供默认的用户凭据管理服务（重置密码）。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamCredentialOpsService edpIamDefaultCredentialOpsService(
        EdpIamCredentialService credentialService,
        EdpIamPasswordResetMapper passwordResetMapper) {

        log.info("[EDP-IAM] edpIamDefaultCredentialOpsService");
        // A replacement credential service therefore also changes how the password reset service
        // validates credentials.
        return new EdpIamDefaultCredentialOpsService(credentialService, userMapper, passwordResetMapper);
    }

    /**
     * 提供默认的权限管理服务。
     */
    @Bean
    @ConditionalOnMissingBean
    EdpIamAuthzOpsService edpIamDefaultAuthzOpsService(EdpIamAuthzOpsMapper authzOpsMapper) {
        log.info("[EDP-IAM] edpIamDefaultAuthzOpsService");
        // Uses the same authz ops mapper type that feeds the filter policy provider.
        return new EdpIamDefaultAuthzOpsService(authzOpsMapper);
    }

    /**
     * 提供默认的 EDP IAM 用户名称源。
     */
    @Bean
    EdpIamUserNameSource edpIamUserNameSource(EdpNameSourceManager nameSourceManager) {
        // The name and org sources carry no missing-bean condition, so each is created whenever
        // this configuration is loaded.
        EdpIamUserNameSource source = new EdpIamUserNameSource(userMapper);
        log.info("[EDP-IAM] edpIamUserNameSource: {}", source.getSourceMeta());

        // Registration is skipped when no manager is passed, while the source is still returned as
        // a bean.
        if (nameSourceManager != null) {
            nameSourceManager.registerSource(source);
        }

        return source;
    }

    /**
     * 提供默认的 EDP IAM 角色名称源。
     */
    @Bean
    EdpIamRoleNameSource edpIamRoleNameSource(EdpNameSourceManager nameSourceManager) {
        EdpIamRoleNameSource source = new EdpIamRoleNameSource(roleMapper);
        log.info("[EDP-IAM] edpIamRoleNameSource: {}", source.getSourceMeta());

        if (nameSourceManager != null) {
            nameSourceManager.registerSource(source);
        }

        return source;
    }

    /**
     * 提供默认的 EDP IAM 用户机构源。
     */
    @Bean
    EdpIamUserOrgSource edpIamUserOrgSource(EdpOrgSourceManager orgSourceManager) {
        // The org sources read both roles and users, unlike the name sources, which each take a
        // single mapper.
        EdpIamUserOrgSource source = new EdpIamUserOrgSource(roleMapper, userMapper);
        log.info("[EDP-IAM] edpIamUserOrgSource: {}", source.getSourceMeta());

        if (orgSourceManager != null) {
            orgSourceManager.registerSource(source);
        }

        return source;
    }

    /**
     * 提供默认的 EDP IAM 角色机构源。
     */
    @Bean
    EdpIamRoleOrgSource edpIamRoleOrgSource(EdpOrgSourceManager orgSourceManager) {
        EdpIamRoleOrgSource source = new EdpIamRoleOrgSource(roleMapper, userMapper);
        log.info("[EDP-IAM] edpIamRoleOrgSource: {}", source.getSourceMeta());

        // The same rule as the other sources applies: without a manager the role org source is
        // created but not registered.
        if (orgSourceManager != null) {
            orgSourceManager.registerSource(source);
        }

        return source;
    }
}
