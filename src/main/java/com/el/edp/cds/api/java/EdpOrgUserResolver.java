package com.el.edp.cds.api.java;

import com.el.edp.cds.support.org.EdpOrgCrowd;

import java.util.Set;

/**
 * 用户解析器。
 */
@FunctionalInterface
public interface EdpOrgUserResolver {

  /**
   * 解析组织人群内的用户。
   *
   * @param crowd 组织人群筛选条件。
   * @return 指定人群内的用户清单。
   */
  Set<Long> resolveUsers(final EdpOrgCrowd crowd);
}
