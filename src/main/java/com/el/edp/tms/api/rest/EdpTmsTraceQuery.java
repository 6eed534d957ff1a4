/*
 * Paging filter for trace lookups. The time range is half-open, and status names a whole class
 * through a sample code. The boxed fields stay null when their parameter is absent.
 */
package com.el.edp.tms.api.rest;

import com.el.core.domain.PagingQuery;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.Instant;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Trace filter bound from request parameters; absent values do not filter.
 */
@ApiModel("访问日志查询条件")
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpTmsTraceQuery extends PagingQuery {

    @ApiModelProperty("起始时间(含), eg. 2020-01-01T00:00:00Z")
    private Instant sinceTime;

    @ApiModelProperty("截止时间(不含)")
    private Instant untilTime;

    /**
     * A primitive boolean binds to false when the parameter is absent, so this filter is off by
     * default rather than null like the boxed fields.
     */
    @ApiModelProperty("只查成功的安全调用(登录、登出)")
    private boolean auth;

    @ApiModelProperty("HTTP状态类别, eg. 404 表示 4xx")
    private Integer status;

    @ApiModelProperty("用户ID")
    private Long userId;

    @ApiModelProperty("功能领域编码")
    private String domain;

    @ApiModelProperty("功能编码")
    private String feature;

    @ApiModelProperty("访问路径")
    private String path;

    @ApiModelProperty("客户端IP")
    private String clientIp;

}
