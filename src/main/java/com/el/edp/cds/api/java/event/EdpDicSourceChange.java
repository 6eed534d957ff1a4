/*
 * Holds the dictionary, word and language that a dictionary change concerns.
 */
package com.el.edp.cds.api.java.event;

/**
 * 数据字典更新对象。
 */
public class EdpDicSourceChange {

  private String dict;

  private String word;

  private String lang;
}
