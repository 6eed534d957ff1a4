/*
 * Spring configuration that assembles the dictionary, name, org, UDC and sequence modules by
 * importing their configurations, and scans the package of EdpCdsInfoApi for REST components.
 */
package com.el.edp.cds.starter;

import com.el.edp.cds.api.rest.EdpCdsInfoApi;
import com.el.edp.cds.support.cns.EdpNameConfiguration;
import com.el.edp.cds.support.dic.EdpDicConfiguration;
import com.el.edp.cds.support.ngs.EdpNgsConfiguration;
import com.el.edp.cds.support.org.EdpOrgConfiguration;
import com.el.edp.cds.support.udc.EdpUdcConfiguration;
import com.el.edp.dam.starter.EdpDamConfiguration;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Ordered after EdpDamConfiguration so its beans exist before these modules are set up; Spring
 * honours this ordering only when the class is loaded as auto-configuration, not through a plain
 * import.
 */
@Slf4j
@AutoConfigureAfter(EdpDamConfiguration.class)
@Import({
        EdpDicConfiguration.class,
        EdpNameConfiguration.class,
        EdpOrgConfiguration.class,
        EdpUdcConfiguration.class,
        EdpNgsConfiguration.class
})
@ComponentScan(basePackageClasses = EdpCdsInfoApi.class)
@Configuration
public class EdpCdsConfiguration {
}
