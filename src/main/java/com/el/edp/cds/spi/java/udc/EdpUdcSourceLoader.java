/*
 * Loads every item of a named source, or finds the items that match a query.
 */
package com.el.edp.cds.spi.java.udc;

import java.util.List;

public interface EdpUdcSourceLoader {

    String UDC_CACHE_NAME = "edp.udc";

    List<? extends EdpUdcItem> loadSource(String source);

    List<? extends EdpUdcItem> findItems(EdpUdcQuery query);
}
