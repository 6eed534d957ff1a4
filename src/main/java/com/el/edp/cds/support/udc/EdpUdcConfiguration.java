/*
 * Wires the UDC beans: a default source loader and a default ops service unless other beans are
 * defined, and a source manager filled at startup. The manager gets the ISO language source first,
 * then one EdpUdcDefaultSource for each definition read through EdpUdcMapper, each given the
 * dictionary translator when one exists. When an EdpNameSourceManager bean exists, each registered
 * UDC source is also wrapped as a name source, so codes can be turned into names. The mapper scan
 * turns the mapper interfaces in EdpUdcMapper's package into beans.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.api.java.EdpUdcOpsService;
import com.el.edp.cds.spi.java.dic.EdpDicTranslator;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.udc.mapper.EdpUdcMapper;
import com.el.edp.cds.support.udc.mapper.EdpUdcOpsMapper;

import java.util.Optional;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@MapperScan(basePackageClasses = EdpUdcMapper.class)
public class EdpUdcConfiguration {

    private static final Logger log = LoggerFactory.getLogger(EdpUdcConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    EdpUdcSourceLoader edpUdcDefaultSourceLoader(EdpUdcMapper udcMapper) {
        log.info("[EDP-CDS] edpUdcDefaultSourceLoader");
        return new EdpUdcDefaultSourceLoader(udcMapper);
    }

    @Bean
    EdpUdcSourceManager edpUdcSourceManager(EdpUdcMapper udcMapper,
                                            EdpUdcSourceLoader udcSourceLoader,
                                            ObjectProvider<EdpNameSourceManager> nameSourceManagerProvider,
                                            ObjectProvider<EdpDicTranslator> translatorProvider) {
        log.info("[EDP-CDS] edpUdcSourceManager");
        EdpUdcSourceManager udcSourceManager = new EdpUdcSourceManager();

        udcSourceManager.registerSource(new EdpIsoLangSource());

        // Definitions are read once, when this bean is created.
        udcMapper.getUdcDefs().forEach(udcDef -> {
            EdpUdcDefaultSource source = new EdpUdcDefaultSource(udcSourceLoader, udcDef);

            // getIfAvailable returns null when there is no translator bean, and then the source
            // returns loaded items untranslated.
            source.setTranslator(translatorProvider.getIfAvailable());

            udcSourceManager.registerSource(source);
            log.info("[EDP-CDS] udc source was registered: {}", source.getSourceMeta());
        });

        // This runs after the registrations above, so the sources they added are the ones wrapped
        // as name sources.
        Optional.ofNullable(nameSourceManagerProvider.getIfAvailable())
                .ifPresent(nameSourceManager -> registerUdcNameSources(udcSourceManager, nameSourceManager));
        return udcSourceManager;
    }

    private void registerUdcNameSources(EdpUdcSourceManager udcSourceManager,
                                        EdpNameSourceManager nameSourceManager) {
        // Each name is looked up again with getSource, and ifPresent skips any name that has no
        // source.
        udcSourceManager.getSourceNames()
                .forEach(name -> udcSourceManager.getSource(name)
                        .ifPresent(udcSource -> nameSourceManager.registerSource(new EdpUdcNameSource(udcSource))));
    }

    @Bean
    @ConditionalOnMissingBean
    EdpUdcOpsService edpUdcDefaultOpsService(ApplicationEventPublisher eventPublisher,
                                             EdpUdcMapper udcMapper,
                                             EdpUdcOpsMapper udcOpsMapper) {
        log.info("[EDP-CDS] edpUdcDefaultOpsService");
        return new EdpUdcDefaultOpsService(eventPublisher, udcMapper, udcOpsMapper);
    }
}
