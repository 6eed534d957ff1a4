/*
 * Adapts a UDC source into a name source named edp.udc. followed by the UDC source name, and
 * resolves a code to the name of the first item that has it.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.EdpNameSource;
import com.el.edp.cds.spi.java.udc.EdpUdcSource;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpUdcNameSource implements EdpNameSource {

    /**
     * EdpUdcDefaultSource builds its translator key with this same prefix.
     */
    public static final String CNS_UDC_PREFIX = "edp.udc.";

    private final EdpUdcSource udcSource;

    @Override
    public EdpNameSourceMeta getSourceMeta() {
        return EdpNameSourceMeta.of(CNS_UDC_PREFIX + this.udcSource.getSourceName());
    }

    @Override
    public String resolveName(String code) {
        // Every item is scanned on each call. An unknown code comes back unchanged, so code X with
        // no match returns X.
        return this.udcSource.getItems().stream()
                .filter(i -> i.getCode().equals(code))
                .findFirst()
                .map(EdpCdsDef::getName)
                .orElse(code);
    }
}
