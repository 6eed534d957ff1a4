package com.el.edp.util;

import com.el.core.web.OpResult;

/**
 * Result codes of create, read, update and delete operations; the code is the enum name.
 */
public enum EdpCrudOp implements OpResult {

  /**
   * Clients see these names as result codes, so renaming one changes what they receive.
   */
  NG_VALIDATION,
  NG_NOT_EXISTS,
  NG_KEY_EXISTS,
  NG_CREATE,
  NG_UPDATE,
  NG_DELETE,
  NG_DELETE_BUILT_IN,
  NG_DELETE_IN_USE,

}
