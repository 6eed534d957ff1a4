package com.el.edp.cds.spi.java.udc;

import com.el.edp.cds.spi.java.EdpCdsSourceMeta;

import lombok.Value;

/**
 * Immutable value built through the static factory of(dcode, sourceName); the source name is the
 * UDC definition ID.
 */
@Value(staticConstructor = "of")
public class EdpUdcSourceMeta implements EdpCdsSourceMeta {

    /**
     * Equality and hashCode use both dcode and sourceName.
     */
    private String dcode;
    private String sourceName;
}
