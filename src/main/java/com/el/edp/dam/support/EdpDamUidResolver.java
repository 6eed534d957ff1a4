/*
 * Supplies the long id that uid-typed control columns receive.
 */
package com.el.edp.dam.support;

@FunctionalInterface
public interface EdpDamUidResolver {

  long getId();

}
