/*
 * Rewrites a SQL statement, given its text and statement id.
 */
package com.el.edp.dam.support;

@FunctionalInterface
public interface EdpDamSqlReformer {

  String reform(String sql, String sqlId);

}
