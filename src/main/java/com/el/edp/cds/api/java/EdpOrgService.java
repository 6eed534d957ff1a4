package com.el.edp.cds.api.java;

import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 组织服务。
 */
public interface EdpOrgService extends EdpOrgUserResolver {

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
  Optional<EdpOrgSourceMeta> getSourceMeta(final String sourceName);

  /**
   * 展开组织树节点。
   *
   * @param sourceName 数据源名。
   * @param nodeCode 节点的编码。
   * @param nodeType 节点的类型。
   * @return 节点规格集合。
   */
  List<? extends EdpOrgNodeDef> expandNodes(final String sourceName, final String nodeCode, final String nodeType);
}
