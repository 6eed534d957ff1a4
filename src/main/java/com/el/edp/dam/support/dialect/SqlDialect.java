/*
 * Per-database SQL helpers: escaping literal chars, the escape clause that goes with them, and
 * wrapping a query for paging or detecting that wrap.
 */
package com.el.edp.dam.support.dialect;

import com.el.core.domain.Paging;

import java.util.Map;

public interface SqlDialect {

    /*
     * SQL转义表： Key='\''; Value="''";
     */
    Map<Character, String> escapeTable();

    String escapeClause();

    String paging(String querySql, Paging paging);

    boolean hasPaging(String querySql, Paging paging);

}
