/*
 * Read-only view of a user for API output, with property labels given as Chinese display
 * descriptions. The timezone goes into JSON as the zone id string from getZoneId, while the ZoneId
 * itself is left out of JSON.
 */
package com.el.edp.iam.api.java;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.time.ZoneId;

public interface EdpIamUser {

  @ApiModelProperty("用户ID")
  Long getId();

  @ApiModelProperty("数据版本")
  int getDataVersion();

  @ApiModelProperty("用户类型")
  String getType();

  @ApiModelProperty("用户名")
  String getLogin();

  @ApiModelProperty("邮箱")
  String getEmail();

  @ApiModelProperty("手机")
  String getPhone();

  @ApiModelProperty("名称(显示用)")
  String getName();

  @ApiModelProperty("抬头(显示用)")
  String getTitle();

  @ApiModelProperty("语言(显示用, eg. zh)")
  String getLanguage();

  @ApiModelProperty("主题(显示用, eg. default)")
  String getTheme();

  @ApiModelProperty("时区(显示用, eg. Asia/Shanghai)")
  @JsonProperty
  default String getTimezone() {
    // getZoneId must not return null, or this throws NullPointerException during serialization.
    return getZoneId().getId();
  }

  @JsonIgnore
  ZoneId getZoneId();
}
