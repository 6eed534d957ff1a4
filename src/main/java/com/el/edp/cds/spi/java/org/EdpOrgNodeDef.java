/*
 * Node definition that also carries a type string and an arbitrary entity object.
 */
package com.el.edp.cds.spi.java.org;

import com.el.edp.cds.spi.java.EdpCdsNodeDef;

/**
 * @see com.el.edp.cds.spi.java.EdpCdsDef
 */
public interface EdpOrgNodeDef extends EdpCdsNodeDef {

    String getType();

    Object getEntity();
}
