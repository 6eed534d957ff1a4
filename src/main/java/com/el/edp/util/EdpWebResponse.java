/*
 * Wraps a remote ResponseEntity as a local answer, keeping its status and body.
 */
package com.el.edp.util;

import com.el.core.web.OpResult;

import java.util.Optional;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A forwarded answer: status, result code header and body of the remote response.
 */
public class EdpWebResponse extends ResponseEntity<Object> {

  public EdpWebResponse(final Object body, final HttpHeaders headers, final HttpStatus status) {
    super(body, headers, status);
  }

  public static EdpWebResponse of(final ResponseEntity<?> response) {
    final HttpHeaders headers = new HttpHeaders();
    // Of the remote headers only the result code header is copied, so content type and all other
    // headers are dropped. An absent header stays absent instead of being set to null.
    Optional.ofNullable(response.getHeaders().getFirst(OpResult.HTTP_HEADER_ATTR))
        .ifPresent(code -> headers.set(OpResult.HTTP_HEADER_ATTR, code));
    return new EdpWebResponse(response.getBody(), headers, response.getStatusCode());
  }

}
