/*
 * Represents one value of a classification code mapped from PS_CDS_UDC_VAL and presents it as an
 * EdpUdcItem whose source, code and name are the definition ID, the value and the text. Instances
 * sort by display sequence and can be built from an API payload.
 */
package com.el.edp.cds.support.udc.mapper.entity;

import com.el.edp.cds.api.java.EdpUdcValPayload;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ApiModel("分类码键值")
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = {"udcDefId", "udcVal"})
@ToString
@Builder
@Getter
@Setter
public class EdpUdcVal implements EdpUdcItem, Comparable<EdpUdcVal> {

    @ApiModelProperty("分类码定义ID")
    private String udcDefId;

    @ApiModelProperty("键值")
    private String udcVal;

    @ApiModelProperty("键值说明")
    private String udcTxt;

    @ApiModelProperty("显示顺序")
    private int udcSeq;

    @Override
    public int compareTo(@Nonnull EdpUdcVal another) {
        // Values with a sequence are ordered by it, so 2 comes before 5. Only when both are 0 does
        // the code string decide, so A precedes B. A 0 compared against 3 is compared as numbers,
        // which places the 0 first.
        return udcSeq == 0 && another.getUdcSeq() == 0
                ? udcVal.compareTo(another.getUdcVal())
                : Integer.compare(udcSeq, another.getUdcSeq());
    }

    @Override
    public String getSource() {
        return udcDefId;
    }

    @Override
    public String getCode() {
        return udcVal;
    }

    @Override
    public String getName() {
        return udcTxt;
    }

    // The definition ID and sequence come from the caller, and the payload supplies only the value
    // and its text.
    public static EdpUdcVal of(EdpUdcValPayload payload, String defId, int seq) {
        EdpUdcVal val = new EdpUdcVal();
        val.setUdcDefId(defId);
        val.setUdcVal(payload.getUdcVal());
        val.setUdcTxt(payload.getUdcTxt());
        val.setUdcSeq(seq);
        return val;
    }
}
