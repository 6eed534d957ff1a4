package com.el.edp.cds.support.ngs.model;

import com.el.edp.cds.spi.java.EdpCdsDef;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * One row of PS_CDS_NGS_DEF. The format is applied to the instance key and the counter, e.g.
 * "INV-%s-%06d" with key "2024" and counter 7 gives "INV-2024-000007".
 */
@Data
@ApiModel("发号器定义")
public class EdpNgsSeqDef implements EdpCdsDef {

    @ApiModelProperty("编码")
    private String code;

    @ApiModelProperty("名称")
    private String name;

    @ApiModelProperty("号码格式")
    private String seqFmt;

    /**
     * First counter value of a new instance.
     */
    @ApiModelProperty("计数器最小值")
    private long cntMin;

    /**
     * Highest counter value allowed; a request going past it throws.
     */
    @ApiModelProperty("计数器最大值")
    private long cntMax;
}
