/*
 * User record that adds hashing data, type, timestamps and status flags to the EdpIamUserInfo
 * profile. password and salt are left out of JSON and toString. of builds an unsaved entity from a
 * sign-up request for the mapper's createUser.
 */
package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.iam.api.java.EdpIamNewUser;
import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.time.Instant;

import javax.validation.constraints.NotNull;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true, exclude = {"password", "salt"})
@ApiModel("[IAM] 用户")
public class EdpIamUserEntity extends EdpIamUserInfo {


  // Hidden from JSON, so serialized users never carry this value.
  @JsonIgnore
  private String password;
  @JsonIgnore
  private String salt;

  @ApiModelProperty("用户类型")
  private String type;
  // Required, and of always sets it.
  @ApiModelProperty("注册时间")
  @NotNull
  private Instant signUpTime;
  // of leaves this null.
  @ApiModelProperty("激活时间")
  private Instant activeTime;
  @ApiModelProperty("是否內建？")
  private boolean builtIn;
  @ApiModelProperty("是否禁用？")
  private boolean disabled;

  /**
   * 根据新建用户信息创建用户对象
   *
   * @param newUser 新建的用户
   * @return 用户对象
   */
  public static EdpIamUserEntity of(EdpIamNewUser newUser) {
    // Salt is left unset; the caller fills it before createUser.
    EdpIamUserEntity entity = new EdpIamUserEntity();
    // The password is copied exactly as the request holds it.
    entity.setPassword(newUser.getPassword());
    entity.setType(newUser.getType());
    entity.setName(newUser.getName());
    entity.setTitle(newUser.getTitle());
    entity.setLogin(newUser.getLogin());
    entity.setEmail(newUser.getEmail());
    entity.setPhone(newUser.getPhone());
    entity.setLanguage(newUser.getLanguage());
    entity.setTimezone(newUser.getTimezone());
    entity.setTheme(newUser.getTheme());
    // Records when the entity was built, not when the row was inserted.
    entity.setSignUpTime(Instant.now());

    return entity;
  }

}
