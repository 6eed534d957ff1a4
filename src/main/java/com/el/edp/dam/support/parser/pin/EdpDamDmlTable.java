package com.el.edp.dam.support.parser.pin;

import com.el.edp.dam.support.EdpDamSqlBuildContext;

import lombok.Value;

/**
 * A table named in a statement (upper-case, as matched) with its optional alias.
 */
@Value(staticConstructor = "of")
public class EdpDamDmlTable {

  String name;

  /**
   * Null when the table has no alias.
   */
  EdpDamSqlPart alias;

  /**
   * A table without alias; its columns get no prefix.
   */
  public static EdpDamDmlTable of(String name) {
    return of(name, null);
  }

  /**
   * Prefix for the table's columns in a condition: "u." for alias "u", empty without an alias.
   */
  public String getColumnPrefix(EdpDamSqlBuildContext ctx) {
    // The alias text is read from the SQL through the build context.
    return alias == null ? "" : ctx.getSqlPart(alias) + ".";
  }
}
