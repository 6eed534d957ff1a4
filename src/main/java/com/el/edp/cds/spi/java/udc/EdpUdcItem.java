/*
 * Code-and-name definition that also reports its source as a string.
 */
package com.el.edp.cds.spi.java.udc;

import com.el.edp.cds.spi.java.EdpCdsDef;

public interface EdpUdcItem extends EdpCdsDef {

    String getSource();
}
