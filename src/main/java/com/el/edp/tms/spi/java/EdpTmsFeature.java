/*
 * Declares a feature's dcode, path and method on top of EdpCdsDef.
 */
package com.el.edp.tms.spi.java;

import com.el.edp.cds.spi.java.EdpCdsDef;

public interface EdpTmsFeature extends EdpCdsDef {

    String getDcode();

    String getPath();

    String getMethod();

}
