/*
 * Result codes exposed as code and name definitions, plus helpers that read an operation's result
 * code from the el-result-code response header. A missing header counts as OK, so a response is
 * successful only when its HTTP status is 200 and the header is absent or equals OK.
 */
package com.el.core.web;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public interface OpResult extends EdpCdsDef {

  String HTTP_HEADER_ATTR = "el-result-code";
  String OK_CODE = "OK";

  @JsonIgnore
  String name();

  @Override
  default String getCode() {
    // Code, desc and name all fall back to name() unless they are overridden.
    return name();
  }

  @JsonIgnore
  default String getDesc() {
    return name();
  }

  @Override
  default String getName() {
    return getDesc();
  }

  static String getResultCode(HttpServletResponse response) {
    String resultCode = response.getHeader(HTTP_HEADER_ATTR);
    return Optional.ofNullable(resultCode).orElse(OK_CODE);
  }

  static boolean isResultOk(HttpServletResponse response) {
    int httpStatus = response.getStatus();
    String resultCode = getResultCode(response);
    // A 200 status whose header carries any other code still fails this check.
    return httpStatus == HttpServletResponse.SC_OK && resultCode.equals(OK_CODE);
  }

  static String getResultCode(ResponseEntity<?> responseEntity) {
    String resultCode = responseEntity.getHeaders().getFirst(HTTP_HEADER_ATTR);
    return Optional.ofNullable(resultCode).orElse(OK_CODE);
  }

  static boolean isResultOk(ResponseEntity<?> responseEntity) {
    HttpStatus httpStatus = responseEntity.getStatusCode();
    String resultCode = getResultCode(responseEntity);
    return httpStatus == HttpStatus.OK && resultCode.equals(OK_CODE);
  }

}
