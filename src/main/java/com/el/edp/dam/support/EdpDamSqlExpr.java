/*
 * A supplier of a SQL fragment, produced when get is called.
 */
package com.el.edp.dam.support;

import java.util.function.Supplier;

@FunctionalInterface
public interface EdpDamSqlExpr extends Supplier<String> {

}
