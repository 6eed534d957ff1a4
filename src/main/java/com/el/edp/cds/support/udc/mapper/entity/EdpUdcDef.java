/*
 * Holds one classification code definition row and exposes its ID and name as the generic code and
 * name of EdpCdsDef.
 */
package com.el.edp.cds.support.udc.mapper.entity;

import com.el.edp.cds.spi.java.EdpCdsDef;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "defId")
public class EdpUdcDef implements EdpCdsDef {
    private String dcode;
    private String defId;
    private String defName;
    private boolean isBuiltIn;

    @Override
    public String getCode() {
        return defId;
    }

    @Override
    public String getName() {
        return defName;
    }
}
