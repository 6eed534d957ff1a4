/*
 * Application domain holding code, name and remark, with Lombok getters and setters, offered as an
 * EdpCdsOpsDef.
 */
package com.el.edp.cds.spi.java;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * One row of PS_EDP_DOMAIN.
 */
@Data
@ApiModel("应用域")
public class EdpDomain implements EdpCdsOpsDef {

    @ApiModelProperty("编码")
    private String code;

    @ApiModelProperty("名称")
    private String name;

    @ApiModelProperty("描述")
    private String remark;
}
