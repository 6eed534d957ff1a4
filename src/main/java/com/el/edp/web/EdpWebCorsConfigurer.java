/*
 * Lets an application replace the default CORS mapping; it is called only when an allowed origin
 * is configured.
 */
package com.el.edp.web;

import org.springframework.web.servlet.config.annotation.CorsRegistry;

/**
 * 跨域配置
 */
@FunctionalInterface
public interface EdpWebCorsConfigurer {

    void config(CorsRegistry registry, EdpWebSecurityProperties securityProperties);
}
