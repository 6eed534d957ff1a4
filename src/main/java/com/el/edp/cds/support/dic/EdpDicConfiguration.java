/*
 * Spring configuration for dictionary lookups. It registers the MyBatis mappers found in the
 * package of EdpDicMapper and supplies a default EdpDicRepository built on that mapper.
 */
package com.el.edp.cds.support.dic;

import com.el.edp.cds.spi.java.dic.EdpDicRepository;
import com.el.edp.cds.support.dic.mapper.EdpDicMapper;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@MapperScan(basePackageClasses = EdpDicMapper.class)
public class EdpDicConfiguration {
    private static final Logger log = LoggerFactory.getLogger(EdpDicConfiguration.class);

    /**
     * Created only when the context holds no other EdpDicRepository bean, so an application bean
     * replaces this default.
     */
    @Bean
    @ConditionalOnMissingBean
    EdpDicRepository edpDicDefaultRepository(EdpDicMapper dicMapper) {
        log.info("[EDP-CDS] edpDicDefaultRepository");
        return new EdpDicDefaultRepository(dicMapper);
    }
}
