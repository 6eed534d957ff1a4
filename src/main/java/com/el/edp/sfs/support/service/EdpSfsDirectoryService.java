/*
 * Exposes the temporary and repository root paths and resolves a location to its directory under
 * one of them.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;

public interface EdpSfsDirectoryService {

  String getTempRootPath();

  String getRepoRootPath();

  EdpSfsRepoDir makeLocationDirectory(EdpSfsLocation location);

}
