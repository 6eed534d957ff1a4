/*
 * Meta-annotation that turns on tracing: placing it on a configuration class also applies
 * @EdpEnableMongo and imports EdpTmsTraceConfiguration, and @Inherited carries it to subclasses.
 */
package com.el.edp.tms.starter;

import com.el.edp.mongo.starter.EdpEnableMongo;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
@EdpEnableMongo
@Import(EdpTmsTraceConfiguration.class)
public @interface EnableEdpTms {

}
