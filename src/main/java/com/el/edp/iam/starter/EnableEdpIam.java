/*
 * Placed on a configuration class, this annotation imports four configurations in one step: IAM
 * infrastructure, repository, Shiro and Shiro annotation setup. Runtime retention lets Spring read
 * it, and @Inherited carries it to subclasses of the annotated class.
 */
package com.el.edp.iam.starter;

import com.el.edp.iam.support.EdpIamConfiguration;
import com.el.edp.iam.support.repository.EdpIamRepositoryConfiguration;
import com.el.edp.iam.support.shiro.EdpIamShiroAnnotationConfiguration;
import com.el.edp.iam.support.shiro.EdpIamShiroConfiguration;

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
@Import({
    EdpIamConfiguration.class,
    EdpIamRepositoryConfiguration.class,
    EdpIamShiroConfiguration.class,
    EdpIamShiroAnnotationConfiguration.class
})
public @interface EnableEdpIam {
}
