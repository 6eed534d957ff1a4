/*
 * Plain row of dcode, code, name, path and method, whose Lombok getters provide the EdpTmsFeature
 * interface.
 */
package com.el.edp.tms.support.mapper.entity;

import com.el.edp.tms.spi.java.EdpTmsFeature;

import lombok.Data;

/**
 * Row of PS_TMS_FEATURE.
 */
@Data
public class EdpTmsFeatureEntity implements EdpTmsFeature {

    private String dcode;

    private String code;

    private String name;

    private String path;

    private String method;

}
