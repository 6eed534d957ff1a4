/*
 * Administers authorization data: it lists domains, resources, access objects, navigation entries
 * and roles, and maintains four link tables (role to access object, role to navigation, user to
 * role, user to access object). Each link table has a get, a has, a clear and an add query, so
 * replacing a set of assignments means clearing it and then adding each code in turn. A has query
 * selects the literal 1, so it yields 1 when the link row exists and null when it does not. Three
 * queries are generated by EdpIamRaabSqlBuilder, with the provider method chosen through that
 * class's name constants. auditUser raises DATA_VERSION and evicts the cache entry for that user
 * id.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.cds.spi.java.EdpDomain;
import com.el.edp.iam.api.java.EdpIamNavigation;
import com.el.edp.iam.api.rest.EdpIamPayloads;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamPermEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRaabEntity;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.iam.support.shiro.filter.EdpIamResource;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.springframework.cache.annotation.CacheEvict;

public interface EdpIamAuthzOpsMapper {

    /**
     * 查询应用域。
     * @return 应用域。
     */
    @Select({"select d.DCODE code, d.DNAME name, d.REMARK",
            "from PS_EDP_DOMAIN d"})
    List<EdpDomain> getDomains();

    /**
     * 查询指定应用域内的资源访问对象。
     * @return 资源访问对象。
     */
    @SelectProvider(type = EdpIamRaabSqlBuilder.class, method = EdpIamRaabSqlBuilder.getDomainRaabs)
    List<EdpIamRaabEntity> getDomainRaabs(@Param("dcode") String dcode);

    /**
     * 查询资源访问对象归属的资源与权限。
     * @param raabCode 资源访问对象代码。
     * @return 访问对象的权限。
     */
    @Select({"select ap.RAAB_CODE raabCode, ap.RES_CODE resCode, ap.ACT_CODE actCode",
            ", r.NAME resName, r.API_PATH resPath from PS_IAM_RAAB_PERM ap",
            "inner join PS_IAM_RES r on r.IS_DISABLED = 0 and r.CODE = ap.RES_CODE",
            "where ap.IS_DISABLED = 0 and ap.RAAB_CODE = #{raabCode}"})
    List<EdpIamPermEntity> getRaabPermissions(@Param("raabCode") String raabCode);

    /**
     * 根据条件查询符合的结果数量。
     * @param query 查询条件。
     * @return 数量。
     */
    @SelectProvider(type = EdpIamRaabSqlBuilder.class, method = EdpIamRaabSqlBuilder.findRaabCount)
    long findRaabCount(EdpIamPayloads.RaabQuery query);

    /**
     * 根据条件分页查询访问对象数据。
     * @param query 查询条件。
     * @return 结果集。
     */
    @SelectProvider(type = EdpIamRaabSqlBuilder.class, method = EdpIamRaabSqlBuilder.findRaabs)
    List<EdpIamRaabEntity> findRaabs(EdpIamPayloads.RaabQuery query);

    /**
     * 获取系统资源。
     * @return 系统资源。
     */
    @Select({"select r.DCODE, r.CODE, r.NAME, r.API_PATH path",
            "from PS_IAM_RES r",
            "where r.IS_DISABLED = 0",
            "order by r.PRIORITY desc"})
    List<EdpIamResource> getResources();

    /**
     * 获取授权访问对象。
     * @return 访问对象。
     */
    @Select({"select a.DCODE, a.CODE, a.NAME, a.REMARK",
            "from PS_IAM_RAAB a",
            "where a.IS_DISABLED = 0",
            "order by a.DCODE"})
    List<EdpIamRaabEntity> getRaabs();

    /**
     * 获取系统导航菜单。
     * @return 系统导航菜单。
     */
    @Select({"select n.TCODE, n.CODE, n.NAME, n.PCODE, n.IS_MENU menu",
            "from PS_IAM_NAV n",
            "where n.IS_DISABLED = 0",
            "order by n.TCODE"})
    List<EdpIamNavigation> getNavigations();

    /**
     * 获取所有启用的角色。
     * @return 角色。
     */
    @Select({"select r.CODE, r.NAME, r.REMARK, r.IS_BUILT_IN builtIn",
            "from PS_IAM_ROLE r",
            "where r.IS_DISABLED = 0"})
    Set<EdpIamRoleEntity> getRoles();

    /**
     * 获取角色已分配的授权访问对象。
     * @param roleCode 角色代码。
     * @return 授权访问对象。
     */
    @Select({"select r.DCODE, r.CODE, r.NAME, r.REMARK",
            "from PS_IAM_ROLE_RAAB ra",
            "inner join PS_IAM_RAAB r on r.IS_DISABLED = 0 and r.CODE = ra.RAAB_CODE",
            "where ra.ROLE_CODE = #{roleCode}"})
    Set<EdpIamRaabEntity> getRoleRaabs(@Param("roleCode") final String roleCode);

    /**
     * 检查是否已经分配角色的访问对象。
     * @param roleCode 角色代码。
     * @param raabCode 授权访问对象代码。
     */
    @Select({"select 1 from PS_IAM_ROLE_RAAB",
            "where ROLE_CODE = #{roleCode} and RAAB_CODE = #{raabCode}"})
    Integer hasRoleRaab(@Param("roleCode") final String roleCode,
                        @Param("raabCode") final String raabCode);

    /**
     * 清空角色已分配的授权访问对象。
     * @param roleCode 角色代码。
     */
    @Delete({"delete from PS_IAM_ROLE_RAAB",
            "where ROLE_CODE = #{roleCode}"})
    int clearRoleRaabs(@Param("roleCode") final String roleCode);

    /**
     * 增加角色已分配的授权访问对象。
     * @param roleCode 角色代码。
     * @param raabCode 授权访问对象代码。
     */
    @Insert({"insert into PS_IAM_ROLE_RAAB (ROLE_CODE, RAAB_CODE)",
            "values (#{roleCode}, #{raabCode})"})
    int addRoleRaab(@Param("roleCode") final String roleCode,
                    @Param("raabCode") final String raabCode);

    /**
     * 获取角色已分配的导航菜单。
     * @param roleCode 角色代码。
     * @return 导航菜单。
     */
    @Select({"select rn.NAV_CODE",
            "from PS_IAM_ROLE_NAV rn",
            "where rn.ROLE_CODE = #{roleCode}"})
    Set<String> getRoleNavCodes(@Param("roleCode") final String roleCode);

    /**
     * 检查是否已经分配角色的导航菜单。
     * @param roleCode 角色代码。
     * @param navCode  导航菜单。
     */
    @Select({"select 1 from PS_IAM_ROLE_NAV",
            "where ROLE_CODE = #{roleCode} and NAV_CODE = #{navCode}"})
    Integer hasRoleNav(@Param("roleCode") final String roleCode,
                       @Param("navCode") final String navCode);

    /**
     * 清空角色已分配的导航菜单。
     * @param roleCode 角色代码。
     */
    @Delete({"delete from PS_IAM_ROLE_NAV",
            "where ROLE_CODE = #{roleCode}"})
    int clearRoleNavs(@Param("roleCode") final String roleCode);

    /**
     * 增加角色已分配的导航菜单。
     * @param roleCode 角色代码。
     * @param navCode  导航菜单。
     */
    @Insert({"insert into PS_IAM_ROLE_NAV (ROLE_CODE, NAV_CODE)",
            "values (#{roleCode}, #{navCode})"})
    int addRoleNav(@Param("roleCode") final String roleCode,
                        @Param("navCode") final String navCode);

    /**
     * 提交角色的权限变更。
     * @param roleCode 角色代码。
     */
    @Update("update PS_IAM_ROLE set CODE = #{roleCode} where CODE = #{roleCode}")
    int auditRole(@Param("roleCode") final String roleCode);

    /**
     * 获取用户已分配角色。
     * @param userId 用户标识。
     * @return 已分配的角色。
     */
    @Select({"select r.CODE, r.NAME, r.REMARK, r.IS_BUILT_IN builtIn",
            "from PS_IAM_USER_ROLE ur",
            "inner join PS_IAM_ROLE r on r.IS_DISABLED = 0 and r.CODE = ur.ROLE_CODE",
            "where ur.USER_ID = #{userId}"})
    Set<EdpIamRoleEntity> getUserRoles(@Param("userId") final long userId);

    /**
     * 检查用户是否已经分配特定角色。
     * @param userId 用户标识。
     * @param roleCode 角色代码。
     */
    @Select({"select 1 from PS_IAM_USER_ROLE",
            "where USER_ID = #{userId} and ROLE_CODE = #{roleCode}"})
    Integer hasUserRole(@Param("userId") final long userId,
                        @Param("roleCode") final String roleCode);

    /**
     * 清空用户已分配角色。
     * @param userId 用户标识。
     */
    @Delete("delete from PS_IAM_USER_ROLE where USER_ID = #{userId}")
    int clearUserRoles(long userId);

    /**
     * 增加用户已分配角色。
     * @param userId 用户标识。
     * @param roleCode 角色代码。
     */
    @Insert({"insert into PS_IAM_USER_ROLE (USER_ID, ROLE_CODE)",
            "values (#{userId}, #{roleCode})"})
    int addUserRole(@Param("userId") final long userId,
                    @Param("roleCode") final String roleCode);

    /**
     * 获取用户已分配的授权访问对象。
     * @param userId 用户标识。
     * @return 已分配的授权访问对象。
     */
    @Select({"select r.DCODE, r.CODE, r.NAME, r.REMARK",
            "from PS_IAM_USER_RAAB ur",
            "inner join PS_IAM_RAAB r on r.IS_DISABLED = 0 and r.CODE = ur.RAAB_CODE",
            "where ur.USER_ID = #{userId}"})
    Set<EdpIamRaabEntity> getUserRaabs(@Param("userId") final long userId);

    /**
     * 检查是否已经分配用户的访问对象。
     * @param userId   用户标识。
     * @param raabCode 授权访问对象。
     */
    @Select({"select 1 from PS_IAM_USER_RAAB",
            "where USER_ID = #{userId} and RAAB_CODE = #{raabCode}"})
    Integer hasUserRaab(@Param("userId") final long userId,
                        @Param("raabCode") final String raabCode);

    /**
     * 清空用户已分配授权访问对象。
     * @param userId 用户标识。
     */
    @Delete("delete from PS_IAM_USER_RAAB where USER_ID = #{userId}")
    int clearUserRaabs(long userId);

    /**
     * 增加用户已分配授权访问对象。
     * @param userId 用户标识。
     * @param raabCode 授权访问对象代码。
     */
    @Insert({"insert into PS_IAM_USER_RAAB (USER_ID, RAAB_CODE)",
            "values (#{userId}, #{raabCode})"})
    int addUserRaab(@Param("userId") final long userId,
                    @Param("raabCode") final String raabCode);

    /**
     * 提交用户的权限变更。
     * @param userId 用户标识。
     */
    @Update("update PS_IAM_USER set DATA_VERSION = DATA_VERSION + 1 where ID = #{userId}")
    @CacheEvict(cacheNames = "edp.iam.user.info", key = "#p0")
    int auditUser(@Param("userId") final long userId);

}
