/*
 * Spring configuration that creates the EdpOrgSourceManager bean with its no-argument constructor
 * and logs an info line when it does so.
 */
package com.el.edp.cds.support.org;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EdpOrgConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpOrgConfiguration.class);

    @Bean
    EdpOrgSourceManager edpOrgSourceManager() {
        log.info("[EDP-CDS] edpOrgSourceManager");
        return new EdpOrgSourceManager();
    }
}
