package com.el.core.jdbc;

import com.el.core.domain.Paging;
import com.el.core.util.SqlUtil;

import org.apache.ibatis.jdbc.AbstractSQL;

/**
 * MyBatis SQL builder with paging and count helpers; one instance builds one statement.
 */
public class Sql extends AbstractSQL<Sql> {

  @Override
  public Sql getSelf() {
    // Lets the chained AbstractSQL methods return this typed as Sql.
    return this;
  }

  /**
   * @return the statement paged by the given paging, or as it is when paging is off
   */
  public String toPagingSql(final Paging paging) {
    return paging.isPaging() ? SqlUtil.paging(toString(), paging) : toString();
  }

  /**
   * Selects count(*) over the FROM, JOIN and WHERE clauses collected so far; call it with no
   * SELECT or ORDER_BY given.
   */
  public String toCountSql() {
    // Appended to whatever SELECT list exists, so an earlier SELECT would end up next to count(*).
    SELECT("count(*)");
    return toString();
  }

}
