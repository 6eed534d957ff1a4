/*
 * Combines several filter-condition resolvers into one. It supports a table and mapper id when any
 * delegate does. Its condition joins the SQL text of each supporting delegate with " and ", in
 * list order.
 */
package com.el.edp.dam.spi.java;

import java.util.List;
import java.util.stream.Collectors;

public class EdpDamDmlFilterConditionDelegate implements EdpDamDmlFilterConditionResolver {

  private final List<EdpDamDmlFilterConditionResolver> delegates;

  @Override
  public boolean supports(String tableName, String mapperId) {

    return delegates.stream().anyMatch(d -> d.supports(tableName, mapperId));
  }

  /**
   * Delegates are asked whether they support the table only when the condition's SQL is built, not
   * here. The SQL comes from each condition called with the table passed to buildSqlTemplate,
   * which may differ from tableName.
   */
  @Override
  public EdpDamDmlFilterCondition resolveFilterCondition(String tableName, String mapperId) {

    // Each supporting delegate resolves its condition for the table; with no supporting delegate the
    // joined result is an empty string.
    return table -> delegates.stream()
        .filter(d -> d.supports(tableName, mapperId))
        .map(d -> d.resolveFilterCondition(tableName, mapperId))
        .map(c -> c.buildSqlTemplate(table))
        .collect(Collectors.joining(" and "));
  }

  private EdpDamDmlFilterConditionDelegate(
      final List<EdpDamDmlFilterConditionResolver> delegates) {
    this.delegates = delegates;
  }

  public static EdpDamDmlFilterConditionDelegate of(
      final List<EdpDamDmlFilterConditionResolver> delegates) {

    return new EdpDamDmlFilterConditionDelegate(delegates);
  }
}
