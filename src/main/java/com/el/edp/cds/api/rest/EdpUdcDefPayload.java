/*
 * Request body for renaming a UDC definition: validation requires a name of at least one
 * character, and toDef copies it with the caller's definition ID into an EdpUdcDef.
 */
package com.el.edp.cds.api.rest;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.support.udc.mapper.entity.EdpUdcDef;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
@ApiModel("UDC定义更新数据模型")
public class EdpUdcDefPayload {

  @ApiModelProperty("定义名称")
  @NotNull
  @Size(min = 1)
  private String name;

  /**
   * The definition ID comes from the caller, not from the payload.
   */
  EdpCdsDef toDef(String defId) {
    EdpUdcDef def = new EdpUdcDef();
    def.setDefId(defId);
    def.setDefName(this.name);
    return def;
  }
}
