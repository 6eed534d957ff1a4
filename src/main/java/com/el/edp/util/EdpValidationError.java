package com.el.edp.util;

import com.el.core.web.OpResult;

import lombok.Value;

/**
 * One failed check: the path of the offending field and the result code.
 */
@Value
public class EdpValidationError {

  String path;

  String code;

  /**
   * Keeps only the code string, so the error serializes without the result object.
   */
  public static EdpValidationError of(final String path, final OpResult result) {
    return new EdpValidationError(path, result.getCode());
  }

}
