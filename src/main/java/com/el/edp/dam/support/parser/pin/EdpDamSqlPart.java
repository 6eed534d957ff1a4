package com.el.edp.dam.support.parser.pin;

import lombok.Value;

/**
 * An absolute range of the original SQL text, e.g. a table alias as written.
 */
@Value(staticConstructor = "of")
public class EdpDamSqlPart {

  /**
   * Start in the original SQL; length counts characters from there.
   */
  int offset;

  int length;
}
