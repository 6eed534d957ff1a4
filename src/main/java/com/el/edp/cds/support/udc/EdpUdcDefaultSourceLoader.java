/*
 * Loads UDC items through EdpUdcMapper, caching each source's whole list in the edp.udc cache, and
 * evicts a source's entry when an EdpUdcSourceChangeEvent names it. The cache annotations take
 * effect only when this bean is called through a Spring proxy with caching enabled.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.api.java.event.EdpUdcSourceChangeEvent;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcQuery;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceLoader;
import com.el.edp.cds.support.udc.mapper.EdpUdcMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationListener;

@RequiredArgsConstructor
public class EdpUdcDefaultSourceLoader implements EdpUdcSourceLoader, ApplicationListener<EdpUdcSourceChangeEvent> {

    private static final Logger log = LoggerFactory.getLogger(EdpUdcDefaultSourceLoader.class);

    private final EdpUdcMapper udcMapper;

    @Setter
    private int loadSize;

    @Override
    @Cacheable(cacheNames = "edp.udc", key = "#p0")
    public List<? extends EdpUdcItem> loadSource(String source) {
        // The key #p0 is the source name, so there is one cached list per source, and later
        // changes to loadSize do not touch lists already cached.
        return this.udcMapper.findUdcVals(EdpUdcQuery.limit(source, loadSize));
    }

    @Override
    @CacheEvict(cacheNames = "edp.udc", key = "#p0.change")
    public void onApplicationEvent(EdpUdcSourceChangeEvent event) {
        log.info("[EDP-CDS] UDC source was EVICTED: {}", event.getChange());
    }

    @Override
    public List<? extends EdpUdcItem> findItems(EdpUdcQuery query) {
        // Not cached: each call runs the caller's own query against the mapper.
        return this.udcMapper.findUdcVals(query);
    }
}
