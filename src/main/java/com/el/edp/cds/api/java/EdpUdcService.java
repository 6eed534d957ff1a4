package com.el.edp.cds.api.java;

import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceMeta;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Read-side UDC lookups; here "source" is the code definition ID.
 */
public interface EdpUdcService {

  /**
   * 数据源名列表。
   *
   * @return 数据源名列表。
   */
  Set<String> getSourceNames();

  /**
   * 数据源元数据。
   *
   * @param source 数据源名。
   * @return 数据源元数据。
   */
  Optional<EdpUdcSourceMeta> getSourceMeta(final String source);

  /**
   * 获取全部的代码项。
   *
   * @param source 代码定义ID。
   * @return 代码项列表。
   */
  List<? extends EdpUdcItem> getItems(final String source);

  /**
   * 获取单个代码项。
   *
   * @param source  代码定义ID。
   * @param udcVal 代码值。
   * @return 代码项。
   */
  Optional<? extends EdpUdcItem> getItem(final String source, final String udcVal);
}
