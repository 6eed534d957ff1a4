/*
 * Turns a control column's value type into the SQL expression written for it: tid and uid give the
 * ids from their resolvers, now gives CURRENT_TIMESTAMP, and any other type throws AssertionError.
 */
package com.el.edp.dam.support;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdpDamSimpleColumnValuator
    implements EdpDamColumnValuator {

  private final EdpDamTidResolver tidResolver;

  private final EdpDamUidResolver uidResolver;

  @Override
  public EdpDamSqlExpr resolve(EdpDamColumn column) {
    switch (column.getValType()) {

      case tid:
        // The id is read on each get, not when resolve runs.
        return () -> String.valueOf(this.tidResolver.getTenantId());

      case uid:
        return () -> String.valueOf(this.uidResolver.getId());

      case now:
        return EdpDamSqlExprs.now;

      default:
        throw new AssertionError("[EDP-DEV] Unreachable.");
    }
  }

}
