/*
 * Spring configuration for number generation. It registers the MyBatis mappers found in the
 * package of EdpNgsMapper and supplies default engine and service beans. The engine works directly
 * on the mapper, and the service is built on whichever EdpNgsEngine bean the context holds.
 */
package com.el.edp.cds.support.ngs;

import com.el.edp.cds.api.java.EdpNgsService;
import com.el.edp.cds.spi.java.ngs.EdpNgsEngine;
import com.el.edp.cds.support.ngs.mapper.EdpNgsMapper;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@MapperScan(basePackageClasses = EdpNgsMapper.class)
public class EdpNgsConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpNgsConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    public EdpNgsEngine edpNgsDefaultEngine(EdpNgsMapper ngsMapper) {
        log.info("[EDP-NGS] edpNgsDefaultEngine");
        return new EdpNgsDefaultEngine(ngsMapper);
    }

    /**
     * Because the engine arrives as a parameter, an application-defined engine bean is still
     * wrapped by this default service.
     */
    @Bean
    @ConditionalOnMissingBean
    public EdpNgsService edpNgsDefaultService(EdpNgsEngine ngsEngine) {
        log.info("[EDP-NGS] edpNgsDefaultService");
        return new EdpNgsDefaultService(ngsEngine);
    }
}
