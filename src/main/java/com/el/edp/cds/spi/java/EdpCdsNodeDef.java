/*
 * Extends the code-and-name contract with an optional pcode value.
 */
package com.el.edp.cds.spi.java;

import java.util.Optional;

public interface EdpCdsNodeDef extends EdpCdsDef {

    Optional<String> getPcode();
}
