/*
 * Registers a single EdpNameSourceManager bean that starts empty; name sources must be registered
 * on it before any lookup can find them.
 */
package com.el.edp.cds.support.cns;

import lombok.extern.slf4j.Slf4j;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
public class EdpNameConfiguration {

    @Bean
    EdpNameSourceManager edpNameSourceManager() {
        log.info("[EDP-CDS] edpNameSourceManager");
        return new EdpNameSourceManager();
    }
}
