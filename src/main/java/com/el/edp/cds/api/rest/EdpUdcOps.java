/*
 * Exposes the UDC admin HTTP endpoints, each passing its request in one call to the injected
 * EdpUdcOpsService. The search binds query-string parameters into EdpUdcOpsQuery, the rename turns
 * its body into a definition carrying the path ID, and value lists are read or saved per
 * definition ID. Bodies that fail bean validation are rejected before the service is called.
 */
package com.el.edp.cds.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.api.java.EdpUdcOpsQuery;
import com.el.edp.cds.api.java.EdpUdcOpsService;
import com.el.edp.cds.api.java.EdpUdcValPayload;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Admin endpoints live under the ops path, kept apart from the read-only api path. Validated, so
 * that the elements of a list body are checked too.
 */
@Api(tags = "[CDS-OPS] UDC管理服务")
@RestController
@Validated
@RequestMapping("/eds/ops/cds")
public class EdpUdcOps {

  private static final Logger log = LoggerFactory.getLogger(EdpUdcOps.class);


  private final EdpUdcOpsService udcOpsService;

  @ApiOperation("UDC定义查询")
  @GetMapping("/udcs")
  PagingResult<? extends EdpCdsDef> findUdcDefs(EdpUdcOpsQuery query) {

    return this.udcOpsService.findUdcDefs(query);
  }

  @ApiOperation("更新UDC定义名称")
  @PatchMapping("/udcs/{id}")
  void saveUdcName(
      @PathVariable("id") String udcDefId,
      @Valid @RequestBody EdpUdcDefPayload payload) {

    // Hands the path ID to the payload's toDef and saves the resulting definition, so the service
    // never sees the raw payload.
    this.udcOpsService.saveUdcName(payload.toDef(udcDefId));
  }

  @ApiOperation("获取UDC的值列表")
  @GetMapping("/udcs/{id}/vals")
  List<? extends EdpUdcItem> getItems(@PathVariable("id") String udcDefId) {

    return this.udcOpsService.loadUdcVals(udcDefId);
  }

  @ApiOperation("更新UDC值列表")
  @PutMapping("/udcs/{id}/vals")
  void saveUdcVals(
      @PathVariable("id") String udcDefId,
      @Valid @RequestBody List<EdpUdcValPayload> udcVals) {

    // An empty list still passes validation, because the constraints apply only to its elements.
    this.udcOpsService.saveUdcVals(udcDefId, udcVals);
  }

  public EdpUdcOps(final EdpUdcOpsService udcOpsService) {

    this.udcOpsService = udcOpsService;
  }
}
