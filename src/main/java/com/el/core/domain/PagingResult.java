package com.el.core.domain;

import java.util.List;

import lombok.Value;

/**
 * One page of rows with the total count of all matches.
 */
@Value(staticConstructor = "of")
public class PagingResult<T> {

  List<T> rows;

  /**
   * Count of all matches, which can be larger than rows.size().
   */
  long total;

}
