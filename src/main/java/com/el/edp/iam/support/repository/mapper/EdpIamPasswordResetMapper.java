package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.support.repository.mapper.entity.EdpIamPwdResetEntity;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * Two-step password reset. applyPasswordReset stores the new hash and salt in a pending row and
 * writes the generated id back into the entity. commitPasswordReset copies them onto the user by
 * joining on that id and does not check EXPIRE_TIME, so expiry relies on cleanPasswordReset having
 * removed old rows. The update-with-join form is MySQL syntax; its condition is in WHERE, since the
 * DAM parser needs a table word right before SET.
 */
public interface EdpIamPasswordResetMapper {

    /**
     * 申请重置用户密码。
     * @param pwdReset 重置密码提交参数。
     */
    @Insert({"insert into PS_IAM_PWD_RESET (USER_ID, PASSWORD, SALT, EXPIRE_TIME)",
            "values (#{userId},#{password},#{salt},#{expireTime})"})
    @Options(useGeneratedKeys = true, keyColumn = "id")
    int applyPasswordReset(EdpIamPwdResetEntity pwdReset);

    /**
     * 提交修改用户密码。
     * @param applyId 密码修改申请标识。
     */
    @Update({"update PS_IAM_USER u",
            "inner join PS_IAM_PWD_RESET r",
            " set u.PASSWORD = r.PASSWORD, u.SALT = r.SALT",
            "where r.USER_ID = u.ID and r.ID=#{applyId}"})
    int commitPasswordReset(@Param("applyId") final long applyId);

    /**
     * 强制清除用户密码修改申请。
     * @param applyId 密码修改申请标识。
     */
    @Delete("delete from PS_IAM_PWD_RESET where ID=#{applyId}")
    int removePasswordReset(@Param("applyId") final long applyId);

    /**
     * 删除过期的密码重置申请。
     */
    @Delete("delete from PS_IAM_PWD_RESET where EXPIRE_TIME < CURRENT_TIMESTAMP")
    int cleanPasswordReset();

}
