/*
 * Placed on a configuration class, this annotation imports EdpSfsConfiguration so its beans are
 * registered. @Inherited extends that to subclasses of the annotated class.
 */
package com.el.edp.sfs.starter;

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
@Import(EdpSfsConfiguration.class)
public @interface EnableEdpSfs {

}
