/*
 * Adds built-in and disabled flags, both false by default, plus a remark that defaults to empty.
 */
package com.el.edp.cds.spi.java;

public interface EdpCdsOpsDef extends EdpCdsDef {

    default boolean isBuiltIn() {
        return false;
    }

    default boolean isDisabled() {
        return false;
    }

    default String getRemark() {
        return "";
    }
}
