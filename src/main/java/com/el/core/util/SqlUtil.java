package com.el.core.util;

import com.el.core.domain.Paging;
import com.el.edp.dam.support.dialect.SqlDialect;
import com.el.edp.dam.support.dialect.SqlDialectOracle;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static facade over the SQL dialect for paging and for inlining literals.
 * Parentheses in inlined text are held as el-kuohao-left/el-kuohao-right, which the DAM
 * interceptors turn back into ( and ).
 */
public abstract class SqlUtil {

  /**
   * One Oracle dialect for all paging and LIKE escaping done through this class.
   */
  private static final SqlDialect DIALECT = new SqlDialectOracle();

  public static String paging(final String sql, final Paging paging) {
    return DIALECT.paging(sql, paging);
  }

  public static boolean isPagingSql(final String sql, final Paging paging) {
    return DIALECT.hasPaging(sql, paging);
  }

  /**
   * @return the text as a quoted literal, quotes doubled: it's → 'it''s'
   */
  public static String toSqlString(final CharSequence str) {
    final StringBuilder sql = new StringBuilder("'");
    // Each quote is doubled and each parenthesis becomes its placeholder; other characters pass
    // unchanged.
    str.chars().forEach(c -> sql.append(c == '\'' ? "''" : escapeParenthesis((char) c)));
    return sql.append('\'').toString();
  }

  /**
   * @return a contains pattern with the LIKE wildcards escaped: a_b → '%a\_b%' escape '\'
   */
  public static String toSqlLikeString(final String str) {
    final StringBuilder sql = new StringBuilder("'%");
    // A character found in the dialect's escape table takes its replacement; any other goes
    // through parenthesis escaping.
    str.chars().forEach(c -> sql.append(DIALECT.escapeTable().getOrDefault((char) c, escapeParenthesis((char) c))));
    return sql.append("%'").append(DIALECT.escapeClause()).toString();
  }

  /**
   * @return the quoted texts in parentheses, to follow an IN: ('a','b')
   */
  public static String toSqlStringSet(final Set<? extends CharSequence> strs) {
    // An empty set gives "()".
    return strs.stream().map(SqlUtil::toSqlString).collect(Collectors.joining(",", "(", ")"));
  }

  /**
   * @return the numbers in parentheses, to follow an IN: (1,2)
   */
  public static String toSqlNumberSet(final Set<? extends Number> nums) {
    // Each number is written by its toString, e.g. 1.5 stays 1.5; an empty set gives "()".
    return nums.stream().map(Number::toString).collect(Collectors.joining(",", "(", ")"));
  }

  private static String escapeParenthesis(final char c) {
    return c == '(' ? "el-kuohao-left" : c == ')' ? "el-kuohao-right" : String.valueOf(c);
  }

}
