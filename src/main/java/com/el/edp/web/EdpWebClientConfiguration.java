/*
 * Registers fallback beans for parsing file uploads and making outbound HTTP calls, using the
 * edp.web.client settings. Each bean is conditional on a missing bean of its type, so an
 * application's own bean takes its place. The request factory built here carries connect and read
 * timeouts converted from seconds. The RestTemplate is built from whichever
 * ClientHttpRequestFactory the context holds, so replacing the factory also drops these timeouts.
 */
package com.el.edp.web;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.web.MultipartProperties;
import org.springframework.boot.autoconfigure.web.WebClientAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Slf4j
@AutoConfigureAfter(WebClientAutoConfiguration.class)
@Configuration
@EnableConfigurationProperties(EdpWebClientProperties.class)
public class EdpWebClientConfiguration {

    private final EdpWebClientProperties webClientProperties;

    public EdpWebClientConfiguration(EdpWebClientProperties webClientProperties) {
        // Lombok's generated toString puts every client setting into the startup log.
        log.info("[EDP-WEB] edpWebClientProperties: {}", webClientProperties);
        this.webClientProperties = webClientProperties;
    }

    /**
     * 多媒体文件解析
     *
     * @param multipartProperties Multipart配置
     * @return multipartResolver
     * @throws IOException 临时文件路径不存在
     */
    @Bean
    @ConditionalOnMissingBean(MultipartResolver.class)
    CommonsMultipartResolver multipartResolver(MultipartProperties multipartProperties) throws IOException {
        log.info("[EDP-WEB] commonsMultipartResolver: {}", multipartProperties.getLocation());
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
        // Upload temp files go to Spring Boot's multipart location setting, and the declared
        // IOException comes from this call.
        multipartResolver.setUploadTempDir(new FileSystemResource(multipartProperties.getLocation()));
        // Lazy resolution defers parsing until a file or parameter is first read, so parse errors
        // are raised in the handler rather than when the request is resolved.
        multipartResolver.setResolveLazily(true);
        return multipartResolver;
    }

    /**
     * HTTP客户端
     *
     * @return requestFactory
     */
    @Bean
    @ConditionalOnMissingBean
    ClientHttpRequestFactory simpleClientHttpRequestFactory() {
        log.info("[EDP-WEB] simpleClientHttpRequestFactory");
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();

        // Values are in milliseconds, so a setting of 5 becomes 5000. An unset property stays 0,
        // which the JDK connection treats as no timeout.
        requestFactory.setConnectTimeout(webClientProperties.getConnectTimeoutMillis());
        requestFactory.setReadTimeout(webClientProperties.getReadTimeoutMillis());

        return requestFactory;
    }

    /**
     * HTTP模板
     *
     * @param builder        builder
     * @param requestFactory HTTP客户端
     * @return restTemplate
     */
    @Bean
    @ConditionalOnMissingBean
    RestTemplate restTemplate(RestTemplateBuilder builder, ClientHttpRequestFactory requestFactory) {
        log.info("[EDP-WEB] restTemplate");
        // The builder's customizers still apply, but the injected factory replaces its default
        // one.
        return builder.requestFactory(requestFactory).build();
    }
}
