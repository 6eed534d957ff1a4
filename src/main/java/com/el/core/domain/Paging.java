/*
 * Paging contract for queries: a positive limit turns paging on, and a non-empty sort field yields
 * a sort option.
 */
package com.el.core.domain;

import java.util.Optional;

import org.springframework.data.domain.Sort;
import org.springframework.util.StringUtils;

public interface Paging extends Sortable {

  /**
   * @return 分页大小，<= 0 时不分页
   */
  int getLimit();

  /**
   * @return 是否分页查询
   */
  default boolean isPaging() {
    return getLimit() > 0;
  }

  /**
   * @return 分页偏移
   */
  default int getOffset() {
    return 0;
  }

  default void setTotal(long total) {}

  @Override
  default Optional<SortOption> getSortOption() {
    // A null or empty sort field means no sort, so the ascending default direction applies only
    // once getSortBy is overridden.
    return StringUtils.isEmpty(getSortBy()) ?
      Optional.empty() :
      Optional.of(SortOption.of(getSortBy(), getSortDirection()));
  }

  default String getSortBy() {
    return null;
  }

  default Sort.Direction getSortDirection() {
    return Sort.Direction.ASC;
  }

}
