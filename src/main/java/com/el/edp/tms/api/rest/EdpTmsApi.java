/*
 * Exposes a read-only REST endpoint that pages through recorded access traces. GET
 * /eds/api/tms/trace binds request parameters into an EdpTmsTraceQuery and hands it to the trace
 * repository.
 */
package com.el.edp.tms.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.tms.spi.java.EdpTmsTraceRepository;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/eds/api/tms")
@Api(tags = "[TMS-API] 访问日志及系统信息数据服务")
@Slf4j
public class EdpTmsApi {

    private final EdpTmsTraceRepository traceRepository;

    @ApiOperation("访问日志查询")
    @GetMapping("/trace")
    public PagingResult<EdpTmsTrace> findTraces(EdpTmsTraceQuery query) {
        // Filtering and paging are done by the repository; the result is returned as is.
        return traceRepository.find(query);
    }

}
