/*
 * Supplies the long id that tid-typed columns receive, also as decimal text.
 */
package com.el.edp.dam.support;

@FunctionalInterface
public interface EdpDamTidResolver {

  long getTenantId();

  default String getTenantStringId() {
    return String.valueOf(getTenantId());
  }

}
