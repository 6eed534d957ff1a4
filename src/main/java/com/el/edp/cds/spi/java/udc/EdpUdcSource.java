/*
 * Source that hands out its whole list of items in one call.
 */
package com.el.edp.cds.spi.java.udc;

import com.el.edp.cds.spi.java.EdpCdsSource;

import java.util.List;

public interface EdpUdcSource extends EdpCdsSource<EdpUdcSourceMeta> {

    List<? extends EdpUdcItem> getItems();
}
