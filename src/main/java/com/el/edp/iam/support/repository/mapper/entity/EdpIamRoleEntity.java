/*
 * Role record for the CDS layer through EdpCdsOpsDef. Equality and hashing use code alone, so sets
 * of roles hold one entry per code. raabs and navs start as empty sets, not null.
 */
package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.EdpCdsOpsDef;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Collections;
import java.util.Set;

@Data
@EqualsAndHashCode(of = "code")
@ApiModel("[IAM] 角色(一个资源和页面访问能力的组合)")
public class EdpIamRoleEntity implements EdpCdsOpsDef {

  @ApiModelProperty("编码")
  private String code;

  @ApiModelProperty("名称")
  private String name;

  @ApiModelProperty("描述")
  private String remark;

  @ApiModelProperty("是否內建？")
  private boolean builtIn;

  /**
   * The wildcard element type lets callers read these entries as EdpCdsDef but not add to the set
   * through it.
   */
  @ApiModelProperty("能力列表")
  private Set<? extends EdpCdsDef> raabs = Collections.emptySet();

  @ApiModelProperty("导航列表")
  private Set<String> navs = Collections.emptySet();

  @ApiModelProperty("是否禁用")
  private boolean disabled;


}
