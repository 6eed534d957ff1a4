package com.el.edp.sfs.api.rest;

import com.el.core.web.OpResult;

/**
 * Result codes of the SFS APIs; the code is the enum name.
 */
public enum EdpSfsOp implements OpResult {

  /**
   * Thrown when an uploaded image cannot be read from its stream.
   */
  NG_IO,
  NG_GRANT,
  NG_TMP_NO_DIR,
  NG_TMP_COMMIT,
  NG_REPO_NO_DIR,
  NG_REPO_MV_DIR,
  NG_REPO_RM_DIR,
  // upload checks: item size, item type, image width, height and width/height ratio
  NG_ITEM_SIZE,
  NG_ITEM_TYPE,
  NG_IMG_WIDTH,
  NG_IMG_HEIGHT,
  NG_IMG_RATIO,

}
