/*
 * Wires the web security pieces configured under edp.web.security: CORS, XSRF and captcha checks,
 * URL signing, and repeat-submission isolation. As a WebMvcConfigurerAdapter it adds CORS mappings
 * to Spring MVC. Every other piece is a bean conditional on a missing bean, so an application bean
 * of the same type replaces it. The isolation strategy bean feeds the Redis isolator, which also
 * needs a RedisTemplate<Object, Object>; ordering after RedisAutoConfiguration lets that template
 * be defined first.
 */
package com.el.edp.web;

import com.el.edp.EdpAppProperties;
import com.el.edp.iam.support.util.EdpIamUtil;
import com.el.edp.web.isolation.EdpWebDefaultSessionCommandIsolationStrategy;
import com.el.edp.web.isolation.EdpWebRedisSessionCommandIsolator;
import com.el.edp.web.isolation.EdpWebSessionCommandIsolationStrategy;
import com.el.edp.web.isolation.EdpWebSessionCommandIsolator;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Slf4j
@AutoConfigureAfter(value = {RedisAutoConfiguration.class})
@Configuration
@EnableConfigurationProperties(EdpWebSecurityProperties.class)
public class EdpWebSecurityConfiguration extends WebMvcConfigurerAdapter {

    private final EdpWebSecurityProperties securityProperties;

    // Optional: when no configurer bean exists, addCorsMappings falls back to one broad default
    // mapping.
    @Autowired(required = false)
    private EdpWebCorsConfigurer webCorsConfigurer;

    public EdpWebSecurityConfiguration(final EdpWebSecurityProperties securityProperties) {
        this.securityProperties = securityProperties;
    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        String allowedOrigin = securityProperties.allowedOrigin();
        // CORS stays off when the origin is null, empty or whitespace, since hasText rejects all
        // three.
        if (StringUtils.hasText(allowedOrigin)) {
            log.info("[EDP-WEB] CORS enabled with {}", allowedOrigin);
            if (webCorsConfigurer != null) {
                // The custom configurer replaces the default mapping entirely and receives the
                // same properties.
                webCorsConfigurer.config(registry, securityProperties);
            } else {
                // The default mapping covers all paths, allows credentials, any header and any
                // method, and exposes el-result-code so browser scripts can read that response
                // header.
                registry.addMapping("/**")
                        .allowedOrigins(allowedOrigin)
                        .allowCredentials(true)
                        .allowedHeaders("*")
                        .allowedMethods("*")
                        .exposedHeaders("el-result-code");
            }
        }
    }

    /**
     * XSRF检查器
     * 1. 提供默认的检查方法
     * 2. 可以被用户自定义的策略所覆盖：通过覆盖子Bean
     *
     * @return xsrf检查器
     */
    @Bean
    @ConditionalOnMissingBean
    EdpWebXsrfChecker edpWebXsrfChecker() {
        log.info("[EDP-WEB] edpWebXsrfChecker (enable: {})", securityProperties.xsrfEnabled());
        // The flag is read on every call, not once, so a disabled check accepts each request
        // without consulting EdpIamUtil.
        return r -> !securityProperties.xsrfEnabled() || EdpIamUtil.checkXsrfToken(r);
    }

    /**
     * 验证码检查器
     *
     * @return 验证码检查器
     */
    @Bean
    @ConditionalOnMissingBean
    EdpWebCaptchaChecker edpWebCaptchaMatcher() {
        log.info("[EDP-WEB] edpWebCaptchaMatcher (enable: {})", securityProperties.captchaEnabled());
        // The choice is made once at startup. DO_CHECK compares case-insensitively because
        // caseSensitive defaults to false.
        return securityProperties.captchaEnabled() ? EdpWebCaptchaChecker.DO_CHECK : EdpWebCaptchaChecker.NO_CHECK;
    }

    /**
     * 文本签名
     *
     * @return 文本签名器
     */
    @Bean
    @ConditionalOnMissingBean
    EdpWebSecuritySigner edpWebSecuritySigner() {
        log.info("[EDP-WEB] edpWebSecuritySigner ({})", securityProperties.getSign());
        // The signer holds the same EdpSignProperties instance that was bound here, so its
        // algorithm, salt and parameter names come from edp.web.security.sign.
        return new EdpWebSecurityDefaultSigner(securityProperties.getSign());
    }

    /**
     * 表单会话命令隔离策略
     * 隔离时间间隔（秒）取自安全配置
     *
     * @param securityProperties 安全配置
     * @return 默认隔离策略
     */
    @Bean
    @ConditionalOnMissingBean
    public EdpWebSessionCommandIsolationStrategy edpWebDefaultSessionCommandIsolationStrategy(EdpWebSecurityProperties securityProperties) {
        // The strategy receives the whole properties object; its isolation value is in seconds.
        log.info("[EDP-WEB] edpWebDefaultSessionCommandIsolationStrategy (isolation timeout: {}s)", securityProperties.getIsolation());
        return new EdpWebDefaultSessionCommandIsolationStrategy(securityProperties);
    }

    /**
     * 表单会话命令隔离器
     * 默认基于Redis实现
     *
     * @param appProperties     应用配置
     * @param redisTemplate     Redis模板
     * @param isolationStrategy 隔离策略配置
     * @return 标准表单请求隔离器
     */
    @Bean
    @ConditionalOnMissingBean
    public EdpWebSessionCommandIsolator edpWebRedisSessionCommandIsolator(EdpAppProperties appProperties,
                                                                          RedisTemplate<Object, Object> redisTemplate,
                                                                          EdpWebSessionCommandIsolationStrategy isolationStrategy) {
        log.info("[EDP-WEB] edpWebRedisSessionCommandIsolator");
        // The strategy parameter is resolved by type, so an application strategy bean reaches this
        // default isolator too.
        return new EdpWebRedisSessionCommandIsolator(appProperties, redisTemplate, isolationStrategy);
    }
}
