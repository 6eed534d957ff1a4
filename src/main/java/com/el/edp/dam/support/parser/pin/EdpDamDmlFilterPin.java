package com.el.edp.dam.support.parser.pin;

import lombok.Value;

/**
 * Where a row filter is written into a WHERE clause or a JOIN condition; at is relative to the
 * fragment holding the pin. Filtered means conditions already follow, so the filter ends with
 * "and"; otherwise it opens its own WHERE.
 */
@Value(staticConstructor = "of")
public class EdpDamDmlFilterPin implements EdpDamDmlPin {

  AtType type;

  EdpDamDmlTable table;

  int at;

  boolean filtered;

  public static boolean isWhereStmt(String stmt) {
    // Exact, case-sensitive match: the keyword must be upper case.
    return "WHERE".equals(stmt);
  }

  /**
   * at is the end of the keyword: after WHERE the filter joins its conditions; before any other
   * keyword (GROUP, ORDER, ...) it opens a new WHERE.
   */
  public static EdpDamDmlFilterPin wherePinOf(EdpDamDmlTable table, String stmt, int at) {
    // With "ORDER" ending at 40 the pin goes to 35, before the keyword; after WHERE it stays at
    // the keyword's end.
    return isWhereStmt(stmt)
        ? of(AtType.AT_WHERE, table, at, true)
        : of(AtType.AT_WHERE, table, at - stmt.length(), false);
  }

  public enum AtType {
    AT_WHERE, AT_JOINS
  }
}
