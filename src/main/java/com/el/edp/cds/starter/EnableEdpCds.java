/*
 * Placed on a configuration class to pull in EdpCdsConfiguration; because it is @Inherited,
 * subclasses of the annotated class are enabled too.
 */
package com.el.edp.cds.starter;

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
@Import(EdpCdsConfiguration.class)
public @interface EnableEdpCds {
}
