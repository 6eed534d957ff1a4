/*
 * Trace record returned by the API: an id, the access time, and a free-form info map whose keys
 * are not fixed by this type.
 */
package com.el.edp.tms.api.rest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * One stored access trace.
 */
@ApiModel("访问日志")
@Data
public class EdpTmsTrace {

    private String id;

    @ApiModelProperty("访问时间")
    private Date timestamp;

    @ApiModelProperty("访问信息(path, type, feature, user, client, timeTaken, status, result 等)")
    private Map<String, Object> info;

}
