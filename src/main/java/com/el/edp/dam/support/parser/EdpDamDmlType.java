/*
 * Lists the DML kinds; OTHERS stands for any name that is not an exact, case-sensitive constant
 * name.
 */
package com.el.edp.dam.support.parser;

public enum EdpDamDmlType {
  SELECT,
  UPDATE,
  INSERT,
  DELETE,
  OTHERS;

  /**
   * Six is the length of SELECT, UPDATE, INSERT and DELETE.
   */
  public static int DML_TYPE_LEN = 6;

  public static EdpDamDmlType of(String typeName) {
    try {
      return valueOf(typeName);
    } catch (IllegalArgumentException e) {
      return OTHERS;
    }
  }

  public boolean rightType() {
    return this != OTHERS;
  }
}
