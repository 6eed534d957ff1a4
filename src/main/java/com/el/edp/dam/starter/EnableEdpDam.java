/*
 * Annotation that imports EdpDamConfiguration. It is Inherited and kept at runtime, so subclasses
 * of an annotated class get the import too.
 */
package com.el.edp.dam.starter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(EdpDamConfiguration.class)
public @interface EnableEdpDam {

}
