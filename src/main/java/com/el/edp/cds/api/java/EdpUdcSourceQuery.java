/*
 * Adapts a code definition ID and optional paging into the EdpUdcQuery form; absent paging is held
 * as null and exposed as an empty Optional.
 */
package com.el.edp.cds.api.java;

import com.el.core.domain.Paging;
import com.el.edp.cds.spi.java.udc.EdpUdcQuery;

import java.util.Optional;

/**
 * 代码定义ID代理查询条件。
 */
public class EdpUdcSourceQuery implements EdpUdcQuery {

  private final String source;
  private final Paging paging;

  /**
   * 构造查询条件实例。
   *
   * @param source 代码定义ID。
   * @param paging 分页条件。
   */
  public EdpUdcSourceQuery(final String source, final Paging paging) {
    this.source = source;
    this.paging = paging;
  }

  /**
   * 构造查询条件实例。
   *
   * @param source 代码定义ID。
   * @param limit 返回项的限制个数。
   */
  public EdpUdcSourceQuery(final String source, final int limit) {
    // Paging is built as a lambda returning the limit, so a limit of 20 gives paging that yields
    // 20; a limit of 0 or below passes null, making getPaging() empty.
    this(source, limit > 0 ? () -> limit : null);
  }


  @Override
  public String getSource() {
    return this.source;
  }

  @Override
  public Optional<Paging> getPaging() {
    return Optional.ofNullable(this.paging);
  }
}
