/*
 * Annotation, kept at runtime, that marks a type or bean method as an EDP component of a given
 * tier.
 */
package com.el.edp.util.context;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注是EDP组件
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EdpBean {

    EdpBeanTier value();
}
