package com.el.edp.iam.support.repository.mapper;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Binding between external OpenIDs and local users. getUserIdByOpenId joins PS_IAM_USER and
 * requires IS_DISABLED = 0, so a disabled user yields null even while the binding row still
 * exists. rebindOpenId only updates an existing row and returns 0 when the OpenID was never bound,
 * in which case bindOpenId is needed instead. Single-value selects return null on no row; more
 * than one matching row makes MyBatis throw.
 */
public interface EdpIamOidcMapper {

    /**
     * 查询用户绑定的OpenID。
     * @param id 用户标识。
     * @return OpenID。用户未绑定OpenID时返回null。
     */
    @Select({"select OPEN_ID",
            "from PS_IAM_OPEN_ID u",
            "where USER_ID=#{id}"})
    String getUserOpenId(@Param("id") final long id);

    /**
     * 根据OpenID查询用户标识。
     * @param openId OpenID。
     * @return 用户标识。用户未绑定OpenID或OpenID对应用户非正常状态则返回null。
     */
    @Select({"select u.ID",
            "from PS_IAM_USER u",
            "inner join PS_IAM_OPEN_ID o ON o.USER_ID = u.ID",
            "where u.IS_DISABLED = 0 and o.OPEN_ID = #{openId}"})
    Long getUserIdByOpenId(@Param("openId") final String openId);

    /**
     * 绑定用户与OpenID。
     * @param openId 用户OpenID。
     * @param userId 用户标识。
     * @return 绑定成功的记录数。
     */
    @Insert("insert into PS_IAM_OPEN_ID (OPEN_ID, USER_ID) values (#{openId}, #{userId})")
    int bindOpenId(@Param("openId") final String openId,
                   @Param("userId") final long userId);

    /**
     * 重置OpenID的用户绑定。
     * @param openId 用户OpenID。
     * @param userId 用户标识。
     * @return 重置的记录数。
     */
    @Update("update PS_IAM_OPEN_ID set USER_ID=#{userId} where OPEN_ID=#{openId}")
    int rebindOpenId(@Param("openId") final String openId,
                     @Param("userId") final long userId);

    /**
     * 解除绑定OpenID。
     * @param openId OpenID。
     * @return 解除绑定的记录数。0表示OpenID不存在。
     */
    @Delete("delete from PS_IAM_OPEN_ID where OPEN_ID = #{openId}")
    int unbindOpenId(@Param("openId") final String openId);

}
