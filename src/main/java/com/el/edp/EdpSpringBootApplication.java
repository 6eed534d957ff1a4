/*
 * Meta-annotation that bundles the Spring Boot setup for an application. It marks the class as
 * Boot configuration, pulls in the EDP modules through EnableEdp, binds the app.* properties to
 * EdpAppProperties, and scans components from the annotated class's package. Auto-configuration
 * runs except for the Mongo, trace, Thymeleaf and FreeMarker configurations listed below.
 */
package com.el.edp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.TraceRepositoryAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.TraceWebFilterAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafAutoConfiguration;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;

/**
 * The scan's regex filter matches any class name starting with com.el.edp, so scanning skips the
 * platform's own classes. The custom filters keep Boot's usual exclusions, dropping
 * auto-configuration classes and anything a registered TypeExcludeFilter rejects.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@EnableEdp
@EnableAutoConfiguration(exclude = {
  MongoAutoConfiguration.class,
  MongoDataAutoConfiguration.class,
  TraceRepositoryAutoConfiguration.class,
  TraceWebFilterAutoConfiguration.class,
  ThymeleafAutoConfiguration.class,
  FreeMarkerAutoConfiguration.class,
})
@ComponentScan(excludeFilters = {
  @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com.el.edp.*"),
  @ComponentScan.Filter(type = FilterType.CUSTOM, classes = {TypeExcludeFilter.class, AutoConfigurationExcludeFilter.class}),
})
@SpringBootConfiguration
@EnableConfigurationProperties(EdpAppProperties.class)
public @interface EdpSpringBootApplication {
}
