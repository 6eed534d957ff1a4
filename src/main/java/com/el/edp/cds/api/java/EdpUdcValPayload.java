/*
 * Holds one code value and its text for the UDC value update; when validated, each must be
 * non-null and at least one character long.
 */
package com.el.edp.cds.api.java;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
@ApiModel("UDC键值更新数据模型")
public class EdpUdcValPayload {

  @ApiModelProperty("键值")
  @NotNull
  @Size(min = 1)
  private String udcVal;

  @ApiModelProperty("键值说明")
  @NotNull
  @Size(min = 1)
  private String udcTxt;
}
