package com.el.edp.cds.api.java;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注名字段，指定其编码数据源与编码字段。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EdpName {

  /**
   * 编码数据源名。
   *
   * @return 编码数据源名。
   */
  String source();

  /**
   * 编码字段名。
   *
   * @return 编码字段名。
   */
  String code();

  /**
   * 名字字段值串接符。
   *
   * @return 字段值串接符
   */
  String nameJoiner() default ",";
}
