/*
 * Reads a user's effective authorization through MyBatis annotated queries: the codes of the
 * user's enabled roles, the resource and action pairs the user may use, and the navigation entries
 * the user can see. Each query is keyed by the same user id and joins PS_IAM_ROLE with IS_DISABLED
 * = 0, so a disabled role contributes nothing. Permissions come from two branches joined by union
 * all. One branch reaches access objects through the user's roles and the other through objects
 * assigned to the user directly, so a pair reachable both ways appears twice in the list.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.api.java.EdpIamNavigation;
import com.el.edp.iam.support.repository.account.EdpIamPermission;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Navigation rows are grouped by NAV_CODE inside the subquery, so a menu granted by several roles
 * is returned once, ordered by TCODE. Disabled access objects and disabled permission rows are
 * filtered in both permission branches. A user with no enabled roles still gets any directly
 * assigned permissions, while the role and navigation results are empty.
 */
public interface EdpIamAuthzMapper {

    /**
     * 获取用户的所有角色。
     * @param userId 用户标识。
     * @return 角色代码。
     */
    @Select({"select ur.ROLE_CODE roleCode",
            "from PS_IAM_USER_ROLE ur",
            "inner join PS_IAM_ROLE r on r.CODE = ur.ROLE_CODE and r.IS_DISABLED = 0",
            "where ur.USER_ID = #{userId}"})
    Set<String> getUserRoles(@Param("userId") final long userId);

    /**
     * 获取用户的所有权限(角色权限 + 个人权限)。
     * @param userId 用户标识。
     * @return 权限对象。
     */
    @Select({"(select ap.RES_CODE resCode, ap.ACT_CODE actCode",
            "from PS_IAM_RAAB_PERM ap",
            "inner join PS_IAM_RAAB a on a.CODE = ap.RAAB_CODE and a.IS_DISABLED = 0",
            "inner join PS_IAM_ROLE_RAAB ra on ra.RAAB_CODE = ap.RAAB_CODE",
            "inner join PS_IAM_USER_ROLE ur on ur.ROLE_CODE = ra.ROLE_CODE and ur.USER_ID = #{userId}",
            "inner join PS_IAM_ROLE r on r.CODE = ur.ROLE_CODE and r.IS_DISABLED = 0",
            "where ap.IS_DISABLED = 0",
            ")",
            "union all",
            "(",
            "select ap.RES_CODE resCode, ap.ACT_CODE actCode",
            "from PS_IAM_RAAB_PERM ap",
            "inner join PS_IAM_RAAB a on a.CODE = ap.RAAB_CODE and a.IS_DISABLED = 0",
            "inner join PS_IAM_USER_RAAB ua on ua.RAAB_CODE = ap.RAAB_CODE and ua.USER_ID = #{userId}",
            "where ap.IS_DISABLED = 0",
            ")"})
    List<EdpIamPermission> getUserPermissions(@Param("userId") final long userId);

    /**
     * 获取用户可见的菜单及导航。
     * @param userId 用户标识。
     * @return 导航列表，以TCODE顺序排序。
     */
    @Select({"select n.PCODE, n.CODE, n.NAME, n.IS_MENU menu",
            "from PS_IAM_NAV n inner join (",
            "  select rn.NAV_CODE from PS_IAM_ROLE_NAV rn",
            "   inner join PS_IAM_USER_ROLE ur on ur.ROLE_CODE = rn.ROLE_CODE and ur.USER_ID = #{userId}",
            "   inner join PS_IAM_ROLE r on r.CODE = ur.ROLE_CODE and r.IS_DISABLED = 0",
            "   group by rn.NAV_CODE",
            " ) t on t.NAV_CODE = n.CODE",
            " where n.IS_DISABLED = 0",
            " order by n.TCODE"})
    List<EdpIamNavigation> getUserNavigations(@Param("userId") final long userId);

}
