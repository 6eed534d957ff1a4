package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamRoleEntity;
import com.el.edp.iam.support.repository.mapper.view.EdpIamUserRole;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

/**
 * Role maintenance. getRoleName returns null for an unknown code. existsByCode returns one 'code'
 * literal per match, so an empty list means the code is free. isRoleInUse returns null when no
 * user holds the role.
 */
public interface EdpIamRoleMapper {

    /**
     * 统计角色数量。
     * @param criteria 查询条件。
     * @return 角色数量。
     */
    @SelectProvider(type = EdpIamRoleSqlBuilder.class, method = EdpIamRoleSqlBuilder.findRoleCount)
    long findRoleCount(EdpIamRoleSqlCriteria criteria);

    /**
     * 分页查询角色。
     * @param criteria 查询条件。
     * @return 满足条件的角色。
     */
    @SelectProvider(type = EdpIamRoleSqlBuilder.class, method = EdpIamRoleSqlBuilder.findRoles)
    List<EdpIamRoleEntity> findRoles(EdpIamRoleSqlCriteria criteria);

    /**
     * 查询角色列表。
     * @return 满足条件的角色。
     */
    default List<EdpIamRoleEntity> getRoles() {
        // A limit of 0 switches findRoles to unpaged SQL, returning every role with no filter
        // applied.
        return findRoles(new EdpIamRoleSqlCriteria().withoutPaging());
    }

    /**
     * 角色列表。
     * @param userIds 用户标识。
     * @return 用户管理角色。
     */
    @SelectProvider(type = EdpIamRoleSqlBuilder.class, method = EdpIamRoleSqlBuilder.getRolesBy)
    Set<EdpIamUserRole> getRolesBy(@Param("userIds") String userIds);

    /**
     * 获取角色。
     * @param code 角色代码。
     * @return 角色。
     */
    @Select({"select r.CODE, r.NAME, r.REMARK",
            ", r.IS_BUILT_IN builtIn, r.IS_DISABLED disabled",
            "from PS_IAM_ROLE r",
            "where r.CODE = #{code}"})
    EdpIamRoleEntity getRole(@Param("code") String code);

    /**
     * 检查角色代码是否存在。
     * @param role 角色。
     * @return 匹配的角色代码。
     */
    @Select("select 'code' from PS_IAM_ROLE where CODE = #{code}")
    List<String> existsByCode(EdpIamRoleEntity role);

    /**
     * 创建角色。
     * @param role 角色。
     * @return 影响行数。
     */
    @Insert({"insert into PS_IAM_ROLE (CODE,NAME,REMARK)",
            "values (#{code},#{name},#{remark,jdbcType=VARCHAR})"})
    int createRole(EdpIamRoleEntity role);

    /**
     * 更新角色。
     * @param role 角色。
     * @return 影响行数。
     */
    @Update({"update PS_IAM_ROLE set",
            "NAME=#{name},REMARK=#{remark,jdbcType=NVARCHAR}",
            "where CODE=#{code}"})
    int updateRole(EdpIamRoleEntity role);

    /**
     * 禁用角色。
     * @param code 角色代码。
     * @return 影响行数。
     */
    @Update({"update PS_IAM_ROLE set",
            "  IS_DISABLED = 1",
            "where CODE=#{code}"})
    int blockRole(@Param("code") String code);

    /**
     * 启用角色。
     * @param code 角色代码。
     * @return 影响行数。
     */
    @Update({"update PS_IAM_ROLE set",
            "  IS_DISABLED = 0",
            "where CODE=#{code}"})
    int unblockRole(@Param("code") String code);

    /**
     * 判断角色是否被使用。
     * @param code 角色代码。
     * @return 是否被使用。
     */
    @SelectProvider(type = EdpIamRoleSqlBuilder.class, method = EdpIamRoleSqlBuilder.isRoleInUse)
    Integer isRoleInUse(@Param("code") String code);

    /**
     * 删除角色。
     * @param code 角色代码。
     * @return 影响行数。
     */
    @Delete({"delete from PS_IAM_ROLE",
            "where CODE=#{code}"})
    int deleteRole(@Param("code") String code);

    /**
     * 获取角色名称。
     * @param code 角色代码。
     * @return 角色名称。
     */
    @Select({"select r.NAME from PS_IAM_ROLE r",
            " where r.CODE = #{code}"})
    String getRoleName(@Param("code") String code);

}
