/*
 * Builds the dynamic SQL for the access-object queries of EdpIamAuthzOpsMapper. The string
 * constants name the provider methods referenced from the mapper annotations. findRaabs and
 * findRaabCount share buildSqlFilter, so a page and its total count apply the same conditions.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;
import com.el.edp.iam.api.rest.EdpIamPayloads;

import org.springframework.util.StringUtils;

public class EdpIamRaabSqlBuilder extends Sql {

    static final String findRaabs = "findRaabs";

    static final String findRaabCount = "findRaabCount";

    static final String getDomainRaabs = "getDomainRaabs";

    public String findRaabs(EdpIamPayloads.RaabQuery query) {
        FROM("PS_IAM_RAAB r");
        SELECT("r.DCODE, r.CODE, r.NAME, r.REMARK");
        buildSqlFilter(query);
        // Ordering by CODE keeps page boundaries stable between requests.
        ORDER_BY("CODE");
        return toPagingSql(query);
    }

    public String findRaabCount(EdpIamPayloads.RaabQuery query) {
        FROM("PS_IAM_RAAB r");
        buildSqlFilter(query);
        return toCountSql();
    }

    private void buildSqlFilter(EdpIamPayloads.RaabQuery query) {
        WHERE("r.IS_DISABLED = 0");
        if (StringUtils.hasText(query.getDcode())) {
            // The domain code is bound from the query's dcode property, not inlined into the SQL
            // text.
            WHERE("r.DCODE = #{dcode}");
        }
        if (StringUtils.hasText(query.getNameLike())) {
            // The name pattern is placed into the SQL text as a literal made by SqlUtil, and is
            // matched against both code and name.
            final String nameLike = SqlUtil.toSqlLikeString(query.getNameLike());
            WHERE("(r.CODE like " + nameLike + " or r.NAME like " + nameLike + ")");
        }
    }

    public String getDomainRaabs() {
        FROM("PS_IAM_RAAB r");
        WHERE("r.IS_DISABLED = 0");
        // The method takes no arguments, and #{dcode} binds to the mapper's @Param("dcode") value.
        WHERE("r.DCODE = #{dcode}");
        SELECT("r.DCODE, r.CODE, r.NAME, r.REMARK");
        return toString();
    }

}
