package com.el.core.domain;

import lombok.Value;

import org.springframework.data.domain.Sort;

/**
 * A single sort field with its direction.
 */
@Value(staticConstructor = "of")
public class SortOption {

  String sortBy;

  Sort.Direction direction;

  public Sort toSort() {
    // Single-property Spring Data Sort; sortBy must contain text or construction fails.
    return new Sort(direction, sortBy);
  }

}
