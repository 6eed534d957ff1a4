package com.el.edp.dam.spi.java;

@FunctionalInterface
public interface EdpDamDmlFilterCondition {

  /**
   * Returns the SQL condition text for the given table; conditions from several resolvers are
   * joined with " and ".
   */
  String buildSqlTemplate(String tableName);
}
