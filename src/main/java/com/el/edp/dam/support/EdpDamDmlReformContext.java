/*
 * Per-reform state: the original SQL, the mapper id, an output buffer and a block cursor, all made
 * fresh for one SQL string.
 */
package com.el.edp.dam.support;

import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;

import lombok.Data;

@Data
public final class EdpDamDmlReformContext implements EdpDamSqlBuildContext {

  private final StringBuilder buf = new StringBuilder();

  private final String sql;

  private final String mid;

  private final EdpDamSqlBlockCursor cursor = new EdpDamSqlBlockCursor();

  @Override
  public String getSqlPart(int base, int from, int to) {

    // Positions are relative to base, so base 10, from 2 and to 5 return characters 12 to 14 of
    // the original SQL.
    return sql.substring(base + from, base + to);
  }

  public void enableDebug() {

    cursor.enableDebug();
  }

  private EdpDamDmlReformContext(final String sql, final String mid) {
    this.sql = sql;
    this.mid = mid;
  }

  public static EdpDamDmlReformContext of(final String sql, final String mid) {

    return new EdpDamDmlReformContext(sql, mid);
  }
}
