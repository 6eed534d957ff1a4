/*
 * Ordered map from path pattern to filter-rule string, seeded with the given INI section's entries
 * in their order.
 */
package com.el.edp.iam.support.shiro.filter;

import java.util.LinkedHashMap;

import org.apache.shiro.config.Ini;

public class EdpIamFilterTable extends LinkedHashMap<String, String> {

  public EdpIamFilterTable(Ini.Section sections) {
    super(sections);
  }

}
