/*
 * Oracle version: doubles single quotes, escapes LIKE wildcards and '&' with a backslash, and
 * pages through nested ROWNUM subqueries.
 */
package com.el.edp.dam.support.dialect;

import com.el.core.domain.Paging;

import java.util.HashMap;
import java.util.Map;

public class SqlDialectOracle implements SqlDialect {

    private static final Map<Character, String> SQL_ESC = new HashMap<>();

    static {
        SQL_ESC.put('\'', "''");
        SQL_ESC.put('%', "\\%");
        SQL_ESC.put('_', "\\_");
        SQL_ESC.put('&', "\\&");
    }

    @Override
    public Map<Character, String> escapeTable() {
        return SQL_ESC;
    }

    @Override
    public String escapeClause() {
        return " escape '\\'";
    }

    @Override
    public String paging(final String querySql, final Paging paging) {
        final int rn0 = paging.getOffset(), rn1 = rn0 + paging.getLimit();
        // Example: offset 20 and limit 10 give rownum <= 30 inside and rn_ > 20 outside, so rows
        // 21 to 30 are returned; with offset 0, a single rownum <= 10 is enough.
        if (rn0 > 0) {
            final String sql = "select all_.*, rownum rn_ from ( " + querySql + " ) all_ where rownum <= " + rn1;
            return "select * from (" + sql + ") where rn_ > " + rn0;

        } else {
            return "select all_.* from ( " + querySql + " ) all_ where rownum <= " + rn1;
        }
    }

    @Override
    public boolean hasPaging(final String querySql, final Paging paging) {
        final int rn0 = paging.getOffset(), rn1 = rn0 + paging.getLimit();
        // This is the tail that paging() would append for the same Paging. The query's end is
        // lowercased before the comparison, so upper-case SQL with that tail still counts as
        // paged.
        final String pagingSql = rn0 > 0 ? ") where rn_ > " + rn0 : " ) all_ where rownum <= " + rn1;

        final int pagingAt = querySql.length() - pagingSql.length();
        return pagingAt >= 0 && querySql.substring(pagingAt).toLowerCase().equals(pagingSql);

    }

}
