/*
 * A source that turns a single code into a name string.
 */
package com.el.edp.cds.spi.java;

import com.el.edp.cds.api.java.EdpNameSourceMeta;

/**
 * @see com.el.edp.cds.api.java.EdpNameService
 */
public interface EdpNameSource extends EdpCdsSource<EdpNameSourceMeta> {

    String resolveName(String code);
}
