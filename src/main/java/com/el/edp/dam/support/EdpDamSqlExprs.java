/*
 * Factories for SQL fragment suppliers: fixed NULL and CURRENT_TIMESTAMP literals, numbers, raw
 * SQL, and string or set values rendered through SqlUtil on each get.
 */
package com.el.edp.dam.support;

import com.el.core.util.SqlUtil;

import java.util.Set;

public abstract class EdpDamSqlExprs {

  public static EdpDamSqlExpr nil = () -> "NULL";

  public static EdpDamSqlExpr now = () -> "CURRENT_TIMESTAMP";

  public static EdpDamSqlExpr num(Number num) {
    return num::toString;
  }

  /**
   * Conversion runs on each get, so a StringBuilder changed afterwards yields its current text.
   */
  public static EdpDamSqlExpr str(CharSequence str) {
    return () -> SqlUtil.toSqlString(str);
  }

  public static EdpDamSqlExpr sql(String sql) {
    return () -> sql;
  }

  public static EdpDamSqlExpr nums(Set<? extends Number> nums) {
    return () -> SqlUtil.toSqlNumberSet(nums);
  }

  public static EdpDamSqlExpr strs(Set<? extends CharSequence> strs) {
    return () -> SqlUtil.toSqlStringSet(strs);
  }

}
