/*
 * Says whether it applies for a table and mapper id, and supplies its condition.
 */
package com.el.edp.dam.spi.java;

public interface EdpDamDmlFilterConditionResolver {

  boolean supports(String tableName, String mapperId);

  EdpDamDmlFilterCondition resolveFilterCondition(String tableName, String mapperId);
}
