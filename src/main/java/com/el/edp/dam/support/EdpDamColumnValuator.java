/*
 * Turns a column rule into the SQL expression for its value.
 */
package com.el.edp.dam.support;

@FunctionalInterface
public interface EdpDamColumnValuator {

  EdpDamSqlExpr resolve(EdpDamColumn column);
}
