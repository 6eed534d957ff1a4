/*
 * Declares the UDC admin operations: a paged search of definitions, renaming one definition, and
 * loading or saving the value list of one definition by ID.
 */
package com.el.edp.cds.api.java;

import com.el.core.domain.PagingResult;
import com.el.edp.cds.spi.java.EdpCdsDef;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;

import java.util.List;

public interface EdpUdcOpsService {

  PagingResult<? extends EdpCdsDef> findUdcDefs(final EdpUdcOpsQuery query);

  void saveUdcName(EdpCdsDef def);

  List<? extends EdpUdcItem> loadUdcVals(final String udcDefId);

  void saveUdcVals(final String udcDefId, final List<EdpUdcValPayload> udcVals);
}
