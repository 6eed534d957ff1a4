package com.el.core.domain;

import lombok.Data;

import org.springframework.data.domain.Sort;

/**
 * Paging query bound from the request parameters limit, offset, sortBy and sortDirection; the
 * total found is stored back by the paging interceptor.
 */
@Data
public class PagingQuery implements Paging {

  private int limit;

  private int offset;

  private long total;

  private String sortBy;

  /**
   * Ascending unless the request sets another direction.
   */
  private Sort.Direction sortDirection = Sort.Direction.ASC;

  /**
   * @return the first n rows
   */
  public static PagingQuery top(final int n) {
    final PagingQuery query = new PagingQuery();
    // Offset stays 0 and sortBy null, so top(n) takes the first n rows unsorted.
    query.setLimit(n);
    return query;
  }

}
