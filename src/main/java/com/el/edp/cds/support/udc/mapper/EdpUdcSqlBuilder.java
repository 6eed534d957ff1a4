/*
 * Generates the dynamic SELECT statements for the two provider-backed mapper methods. It assembles
 * the clauses with the inherited builder calls and returns the result as SQL text.
 */
package com.el.edp.cds.support.udc.mapper;

import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;
import com.el.edp.cds.api.java.EdpUdcOpsQuery;
import com.el.edp.cds.spi.java.udc.EdpUdcQuery;

import org.springframework.util.StringUtils;

public class EdpUdcSqlBuilder extends Sql {

    /**
     * These strings match the provider method names that the mappers reference.
     */
    static final String findUdcVals = "findUdcVals";
    static final String findUdcDefs = "findUdcDefs";

    public String findUdcVals(EdpUdcQuery query) {
        SELECT("UDC_DEF_ID udcDefId, UDC_VAL udcVal, UDC_TXT udcTxt, UDC_SEQ udcSeq");
        FROM("PS_CDS_UDC_VAL");
        // #{source} stays a bind placeholder and is filled from the query object's source property
        // when the statement runs.
        WHERE("UDC_DEF_ID = #{source}");

        query.getKeyword().ifPresent(keyword -> {
            // SqlUtil turns the keyword into a LIKE operand, which is then compared against both
            // the code and its text.
            String keyworkLikeSql = SqlUtil.toSqlLikeString(keyword);
            WHERE("UDC_VAL like " + keyworkLikeSql + " or UDC_TXT like " + keyworkLikeSql);
        });

        ORDER_BY("UDC_SEQ, UDC_VAL");
        // When paging is present, the built SQL goes through toPagingSql; otherwise the plain
        // statement text is returned.
        return query.getPaging().map(this::toPagingSql).orElse(toString());
    }

    public String findUdcDefs(EdpUdcOpsQuery query) {
        FROM("PS_CDS_UDC_DEF");
        SELECT("DCODE, DEF_ID defId, DEF_NAME defName, IS_BUILT_IN isBuiltIn");
        buildUdcDefsSqlFilter(query);
        ORDER_BY("DCODE, DEF_ID");
        return toString();
    }

    private void buildUdcDefsSqlFilter(EdpUdcOpsQuery query) {
        // A null, empty or blank pattern adds no condition, so every definition is returned; the
        // OR pair is parenthesised so it acts as a single condition.
        if (StringUtils.hasText(query.getNameLike())) {
            String nameLikeSql = SqlUtil.toSqlLikeString(query.getNameLike());
            WHERE("(DEF_ID like " + nameLikeSql + " or DEF_NAME like " + nameLikeSql + ")");
        }
    }
}
