/*
 * Resolves a location's directory from one of two immutable root paths. Lombok generates the
 * constructor and the getters for both paths.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EdpSfsDirectoryServiceImpl implements EdpSfsDirectoryService {

  /**
   * Field order fixes the order of the Lombok constructor's parameters. The configuration passes
   * the temp root before the repo root, so swapping these fields would swap the roots.
   */
  String tempRootPath;

  String repoRootPath;

  @Override
  public EdpSfsRepoDir makeLocationDirectory(EdpSfsLocation location) {
    // A temporary item, e.g. a fresh upload, goes under the temp root. Every other location goes
    // under the repository root.
    String rootPath = location.isTempItem() ? tempRootPath : repoRootPath;
    return EdpSfsRepoDir.of(rootPath, location);
  }

}
