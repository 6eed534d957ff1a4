package com.el.edp.dam.support.parser.pin;

import lombok.Value;

/**
 * Where columns, values or setters are written into an INSERT or UPDATE; at is relative to the
 * fragment holding the pin.
 */
@Value(staticConstructor = "of")
public class EdpDamDmlActionPin implements EdpDamDmlPin {

  AtType type;

  EdpDamDmlTable table;

  int at;

  /**
   * Column list, value list or SET list of the statement.
   */
  public enum AtType {
    AT_COLUMNS, AT_VALUES, AT_SETTERS
  }
}
