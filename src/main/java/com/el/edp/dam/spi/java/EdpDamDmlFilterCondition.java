package com.el.edp.dam.spi.java;

@FunctionalInterface
public interface EdpDamDmlFilterCondition {

  /**
   * Returns the SQL condition text for the given statement; conditions from several resolvers are
   * joined with " and ".
   */
  String buildSqlTemplate(String sql);
}
