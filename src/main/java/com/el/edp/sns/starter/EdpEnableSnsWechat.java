/*
 * Meta-annotation that, placed on a configuration class, imports the WeChat configuration into the
 * Spring context. It is kept at runtime so Spring can read it.
 */
package com.el.edp.sns.starter;

import com.el.edp.sns.support.wechat.EdpSnsWechatConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(EdpSnsWechatConfiguration.class)
public @interface EdpEnableSnsWechat {

}
