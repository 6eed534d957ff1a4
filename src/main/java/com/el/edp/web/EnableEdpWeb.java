package com.el.edp.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Importing both configurations opts an application into web client and security beans, each
 * replaceable by defining a bean of the same type, and maps EdpOpException to its result code.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import({EdpWebSecurityConfiguration.class, EdpWebClientConfiguration.class, EdpWebExceptionHandler.class})
@Configuration
public @interface EnableEdpWeb {
}
