/*
 * Registers the tracing beans: a feature resolver that reads features through the MyBatis mapper,
 * a MongoDB trace repository, and a request filter that records traces through a TraceRepository
 * and asks the resolver which feature each path belongs to. Each bean is
 * @ConditionalOnMissingBean, so an application that defines its own bean of that type replaces the
 * default. The component scan picks up the package holding EdpTmsApi.
 */
package com.el.edp.tms.starter;

import com.el.edp.tms.api.rest.EdpTmsApi;
import com.el.edp.tms.spi.java.EdpTmsFeatureResolver;
import com.el.edp.tms.spi.java.EdpTmsTraceRepository;
import com.el.edp.tms.support.feature.EdpTmsFeatureTreeResolver;
import com.el.edp.tms.support.filter.EdpTmsTraceFilter;
import com.el.edp.tms.support.mapper.EdpTmsFeatureMapper;
import com.el.edp.tms.support.mongo.EdpTmsTraceMongoRepository;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.trace.TraceProperties;
import org.springframework.boot.actuate.trace.TraceRepository;
import org.springframework.boot.actuate.trace.WebRequestTraceFilter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * MapperScan creates the MyBatis mapper bean that the resolver factory method needs, and
 * EnableConfigurationProperties binds the TraceProperties that the filter's constructor takes.
 */
@MapperScan(basePackageClasses = EdpTmsFeatureMapper.class)
@ComponentScan(basePackageClasses = EdpTmsApi.class)
@Configuration
@EnableConfigurationProperties(TraceProperties.class)
public class EdpTmsTraceConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpTmsTraceConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    EdpTmsFeatureResolver edpTmsFeatureTreeResolver(EdpTmsFeatureMapper featureMapper) {
        log.info("[EDP-TMS] edpTmsFeatureTreeResolver");
        return new EdpTmsFeatureTreeResolver(featureMapper);
    }

    /**
     * Replaces the actuator's in-memory trace store with MongoDB persistence unless another
     * EdpTmsTraceRepository bean exists.
     */
    @Bean
    @ConditionalOnMissingBean
    EdpTmsTraceRepository edpTmsTraceMongoRepository(MongoTemplate mongoTemplate) {
        log.info("[EDP-TMS] edpTmsTraceMongoRepository");
        return new EdpTmsTraceMongoRepository(mongoTemplate);
    }

    /**
     * With no arguments, the missing-bean check uses the declared return type, so this filter is
     * skipped when any WebRequestTraceFilter bean is already defined.
     */
    @Bean
    @ConditionalOnMissingBean
    WebRequestTraceFilter edpTmsTraceFilter(TraceRepository traceRepository,
                                            TraceProperties traceProperties,
                                            EdpTmsFeatureResolver featureResolver) {
        log.info("[EDP-TMS] edpTmsTraceFilter");
        return new EdpTmsTraceFilter(traceRepository, traceProperties, featureResolver);
    }

}
