/*
 * Unchecked exception that carries an OpResult and an optional body. throwIf raises it with
 * NG_VALIDATION and the errors only when the collection is non-empty.
 */
package com.el.edp.util;

import com.el.core.web.OpResult;

import java.util.Collection;

import lombok.Getter;

@Getter
public class EdpOpException extends RuntimeException {

  public static void throwIf(final Collection<EdpValidationError> errors) {
    if (errors.isEmpty()) {
      return;
    }
    throw new EdpOpException(EdpCrudOp.NG_VALIDATION, errors);
  }

  private final OpResult result;

  /**
   * Stays null when the one-argument constructor is used.
   */
  private Object body;

  public EdpOpException(final OpResult result, final Object body) {
    this.result = result;
    this.body = body;
  }

  public EdpOpException(final OpResult result) {
    this.result = result;
  }

}
