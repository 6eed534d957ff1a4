/*
 * Resolver whose support depends only on the table name and whose condition is always one fixed
 * SQL text.
 */
package com.el.edp.dam.spi.java;

import java.util.function.Predicate;

public class EdpDamDmlSimpleConditionResolver implements EdpDamDmlFilterConditionResolver {

  private final String sqlTemplate;

  private final Predicate<String> supportTester;

  @Override
  public boolean supports(String tableName, String mapperId) {

    return supportTester.test(tableName);
  }

  @Override
  public EdpDamDmlFilterCondition resolveFilterCondition(String tableName,
      String mapperId) {

    // Both the table passed to buildSqlTemplate and the mapper id are ignored; the stored template
    // is returned without substitution.
    return t -> sqlTemplate;
  }

  private EdpDamDmlSimpleConditionResolver(final String sqlTemplate,
      final Predicate<String> supportTester) {
    this.sqlTemplate = sqlTemplate;
    this.supportTester = supportTester;
  }

  public static EdpDamDmlSimpleConditionResolver of(final String sqlTemplate,
      final Predicate<String> supportTester) {

    return new EdpDamDmlSimpleConditionResolver(sqlTemplate, supportTester);
  }
}
