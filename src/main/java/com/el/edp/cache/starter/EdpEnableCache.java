/*
 * Annotation that imports the cache configuration explicitly; it is kept at runtime and inherited
 * by subclasses of the annotated class.
 */
package com.el.edp.cache.starter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(EdpCamConfiguration.class)
public @interface EdpEnableCache {
}
