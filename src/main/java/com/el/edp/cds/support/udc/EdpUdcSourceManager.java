/*
 * Serves UDC items by source name from the sources registered through the inherited
 * EdpCdsSourceManager, among them EdpIsoLangSource and EdpUdcDefaultSource. An unknown source
 * gives an empty list or an empty Optional, and a lookup by code scans the whole item list.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.api.java.EdpUdcService;
import com.el.edp.cds.spi.java.EdpCdsSourceManager;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceMeta;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EdpUdcSourceManager
        extends EdpCdsSourceManager<EdpUdcSourceMeta, EdpUdcSource>
        implements EdpUdcService {

    @Override
    public List<? extends EdpUdcItem> getItems(String source) {
        return this.getSource(source)
                .map(EdpUdcSource::getItems)
                .orElse(Collections.emptyList());
    }

    @Override
    public Optional<? extends EdpUdcItem> getItem(String source, String code) {
        // orElse(null) inside map turns a missing item into an empty Optional as well, so callers
        // cannot tell an unknown source from an unknown code.
        return this.getSource(source)
                .map(s -> EdpUdcSourceManager.getItem(s, code)
                        .orElse(null));
    }

    private static Optional<? extends EdpUdcItem> getItem(EdpUdcSource source, String code) {
        // If codes repeat, the first match in list order wins.
        return source.getItems().stream()
                .filter(i -> i.getCode().equals(code))
                .findFirst();
    }
}
