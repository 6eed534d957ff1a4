/*
 * Carries the filter for the UDC admin search: one fuzzy text matched against code and name, added
 * to the inherited paging fields.
 */
package com.el.edp.cds.api.java;

import com.el.core.domain.PagingQuery;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@ApiModel("UDC管理查询条件")
public class EdpUdcOpsQuery extends PagingQuery {

  @ApiModelProperty("模糊匹配：代码、名称")
  private String nameLike;
}
