package com.el.edp.cds.api.java;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 名字服务。
 */
public interface EdpNameService {

  /**
   * 数据源名列表。
   *
   * @return 数据源名列表。
   */
  Set<String> getSourceNames();

  /**
   * 数据源元数据。
   *
   * @param sourceName 数据源名。
   * @return 数据源元数据。
   */
  Optional<EdpNameSourceMeta> getSourceMeta(final String sourceName);

  /**
   * 解析一组名字编号为实际姓名。
   *
   * @param sourceName  命名源。
   * @param ids         名字编号列表。
   * @return 名字编号到名字的映射。
   */
  Map<String, String> resolveNames(final String sourceName, final Collection<String> ids);

  /**
   * 为数据对象实例的所有名字段提供实际值。
   *
   * @param pojo 数据对象实例。
   * @param <T> 数据对象类型。
   * @return 原数据对象实例。
   */
  <T> T resolveNames(final T pojo);
}
