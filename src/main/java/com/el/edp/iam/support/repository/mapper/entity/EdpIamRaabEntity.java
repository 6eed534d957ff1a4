/*
 * Carries one raab, described for the API as a group of resource access grants, with a domain
 * code, a code and display text.
 */
package com.el.edp.iam.support.repository.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsOpsDef;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Raabs are equal by code alone.
 */
@Data
@EqualsAndHashCode(of = "code")
@ApiModel("[IAM] 能力(一组资源访问许可)")
public class EdpIamRaabEntity implements EdpCdsOpsDef {

  @ApiModelProperty("领域代码")
  private String dcode;

  /**
   * Two entities with the same code but different domain codes count as equal, so a set or map
   * keeps only one of them.
   */
  @ApiModelProperty("编码")
  private String code;

  @ApiModelProperty("名称")
  private String name;

  @ApiModelProperty("描述")
  private String remark;
}
