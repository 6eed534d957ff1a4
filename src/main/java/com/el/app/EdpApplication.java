package com.el.app;

import com.el.edp.EdpSpringBootApplication;
import com.el.edp.cache.starter.EdpEnableCache;
import com.el.edp.sns.starter.EdpEnableSnsWechat;

import org.springframework.boot.SpringApplication;

/**
 * The start: an application that runs every EDP module.
 */
@EdpSpringBootApplication
@EdpEnableCache
@EdpEnableSnsWechat
public class EdpApplication {

    public static void main(String[] args) {
        // The annotations on this class add the cache and WeChat SNS modules.
        SpringApplication.run(EdpApplication.class, args);
    }
}
