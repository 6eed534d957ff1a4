/*
 * Turns an EdpOpException thrown by a controller into a normal answer built by
 * EdpWebUtil.opBuilder.
 */
package com.el.edp.web;

import com.el.edp.util.EdpOpException;
import com.el.edp.util.EdpWebUtil;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 操作异常处理：以 200 及结果码头 el-result-code 应答，异常中的 body 作为应答体。
 */
@ControllerAdvice
public class EdpWebExceptionHandler {

    @ExceptionHandler(EdpOpException.class)
    public ResponseEntity<Object> handleOpException(EdpOpException e) {
        // opBuilder always starts from 200 OK, so even a failing result reaches the client with a
        // success status.
        return EdpWebUtil.opBuilder(e.getResult()).body(e.getBody());
    }
}
