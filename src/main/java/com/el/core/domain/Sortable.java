package com.el.core.domain;

import java.util.Optional;

/**
 * An object that may carry a sort option; empty means no sorting.
 */
public interface Sortable {

  /**
   * Return Optional.empty(), not null, when there is no sort option.
   */
  Optional<SortOption> getSortOption();

}
