package com.el.edp.cds.api.java;

import com.el.edp.cds.spi.java.EdpCdsSourceMeta;

import lombok.Value;

/**
 * Immutable value built through the static factory of(sourceName).
 */
@Value(staticConstructor = "of")
public class EdpNameSourceMeta implements EdpCdsSourceMeta {

  private String sourceName;
}
