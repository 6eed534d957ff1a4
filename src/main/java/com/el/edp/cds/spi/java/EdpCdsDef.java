/*
 * Minimal contract for any definition that exposes a code and a name.
 */
package com.el.edp.cds.spi.java;

public interface EdpCdsDef {

    String getCode();

    String getName();
}
