/*
 * Meta-annotation that applies all seven EDP module enable annotations (Dam, Web, Iam, Cds, Sfs,
 * Sns, Tms) at once; runtime retention lets Spring find them, and @Inherited carries the effect to
 * subclasses of an annotated class.
 */
package com.el.edp;

import com.el.edp.cds.starter.EnableEdpCds;
import com.el.edp.dam.starter.EnableEdpDam;
import com.el.edp.iam.starter.EnableEdpIam;
import com.el.edp.sfs.starter.EnableEdpSfs;
import com.el.edp.sns.starter.EnableEdpSns;
import com.el.edp.tms.starter.EnableEdpTms;
import com.el.edp.web.EnableEdpWeb;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@EnableEdpDam
@EnableEdpWeb
@EnableEdpIam
@EnableEdpCds
@EnableEdpSfs
@EnableEdpSns
@EnableEdpTms
public @interface EnableEdp {
}
