/*
 * Builds the dynamic SQL for EdpIamRoleMapper. findRoles and findRoleCount share buildSqlFilter,
 * which adds the disabled condition only when that flag is non-null, and the name pattern only
 * when it has text. findRoles returns unpaged SQL when the criteria report notPaging, which is how
 * getRoles lists every role.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.core.domain.PagingQuery;
import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;

import org.apache.ibatis.annotations.Param;
import org.springframework.util.StringUtils;

public class EdpIamRoleSqlBuilder extends Sql {

    static final String findRoles = "findRoles";

    static final String findRoleCount = "findRoleCount";

    static final String isRoleInUse = "isRoleInUse";

    static final String getRolesBy = "getRolesBy";

    public String findRoles(EdpIamRoleSqlCriteria criteria) {
        FROM("PS_IAM_ROLE r");
        SELECT("r.CODE, r.NAME, r.REMARK");
        SELECT("r.IS_BUILT_IN builtIn, r.IS_DISABLED disabled");
        buildSqlFilter(criteria);
        ORDER_BY("CODE");
        // A limit of 0 or less from withoutPaging skips the paging wrapper.
        return criteria.notPaging() ? toString() : toPagingSql(criteria);
    }

    public String findRoleCount(EdpIamRoleSqlCriteria criteria) {
        FROM("PS_IAM_ROLE r");
        buildSqlFilter(criteria);
        return toCountSql();
    }

    private void buildSqlFilter(EdpIamRoleSqlCriteria criteria) {
        if (criteria.getDisabled() != null) {
            WHERE("r.IS_DISABLED = #{disabled}");
        }
        if (StringUtils.hasText(criteria.getNameLike())) {
            final String nameLike = SqlUtil.toSqlLikeString(criteria.getNameLike());
            WHERE("(r.CODE like " + nameLike + " or r.NAME like " + nameLike + ")");
        }
    }

    public String isRoleInUse(@Param("code") String code) {
        final String sql = "select 1 from PS_IAM_USER_ROLE where ROLE_CODE = #{code}";
        // Only the first matching row is needed, so the mapper receives 1 when any user holds the
        // role and null otherwise.
        return SqlUtil.paging(sql, PagingQuery.top(1));
    }

    public String getRolesBy(@Param("userIds") String userIds) {
        final StringBuilder ids = new StringBuilder();
        // Each comma-separated entry is parsed as a long, so only digits reach the IN list. For
        // example, "3, 7" becomes "3,7". A blank or non-numeric entry, including an empty userIds,
        // throws NumberFormatException.
        for (String id : userIds.split(",")) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(Long.parseLong(id.trim()));
        }
        return "select ur.USER_ID, r.CODE, r.NAME from PS_IAM_USER_ROLE ur"
                + " inner join PS_IAM_ROLE r on r.CODE = ur.ROLE_CODE"
                + " where USER_ID in (" + ids + ")";
    }

}
