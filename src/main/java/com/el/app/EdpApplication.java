package com.el.app;

import com.el.edp.EdpAppProperties;
import com.el.edp.cache.starter.EdpEnableCache;
import com.el.edp.cds.starter.EnableEdpCds;
import com.el.edp.dam.starter.EnableEdpDam;
import com.el.edp.iam.starter.EnableEdpIam;
import com.el.edp.web.EnableEdpWeb;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.TraceRepositoryAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.TraceWebFilterAutoConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;

/**
 * The start: an application that runs EDP. Until sfs, sns and tms are in the build, it carries what
 * {@code @EdpSpringBootApplication} carries for the modules that are.
 */
@SpringBootConfiguration
@EnableAutoConfiguration(exclude = {
    MongoAutoConfiguration.class,
    MongoDataAutoConfiguration.class,
    TraceRepositoryAutoConfiguration.class,
    TraceWebFilterAutoConfiguration.class,
    ThymeleafAutoConfiguration.class,
    FreeMarkerAutoConfiguration.class,
})
@ComponentScan
@EnableConfigurationProperties(EdpAppProperties.class)
@EnableEdpDam
@EnableEdpWeb
@EnableEdpIam
@EnableEdpCds
@EdpEnableCache
public class EdpApplication {

    public static void main(String[] args) {
        SpringApplication.run(EdpApplication.class, args);
    }
}
