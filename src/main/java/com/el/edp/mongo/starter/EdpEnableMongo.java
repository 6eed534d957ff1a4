/*
 * A meta-annotation that imports Spring Boot's Mongo client and Mongo data auto-configurations
 * when placed on a configuration class. Runtime retention lets Spring read it, and @Inherited
 * carries it to subclasses.
 */
package com.el.edp.mongo.starter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import({MongoAutoConfiguration.class, MongoDataAutoConfiguration.class})
public @interface EdpEnableMongo {
}
