/*
 * Constants for the built-in UDC sources: the edp domain and the meta of the ISO language source.
 */
package com.el.edp.cds.support.udc;

import com.el.edp.cds.spi.java.udc.EdpUdcSourceMeta;

public abstract class EdpUdcSources {

    public static final String EDP_DOAMIN = "edp";

    public static final EdpUdcSourceMeta EDP_ISO_LANGS = EdpUdcSourceMeta.of(EDP_DOAMIN, "edp:iso:langs");

}
