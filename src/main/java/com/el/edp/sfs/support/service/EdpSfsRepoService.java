package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.util.List;

/**
 * Repository settings and the item records of repository directories.
 */
public interface EdpSfsRepoService {

  /**
   * The repo with its image check and scales; null when no repo has the code.
   */
  EdpSfsRepo repoOf(String code);

  /**
   * Items of the directory; each carries the directory's root path.
   */
  List<EdpSfsRepoItem> itemsOf(EdpSfsRepoDir dir);

  /**
   * Null when the directory has no item with the key's hash.
   */
  EdpSfsRepoItem itemOf(EdpSfsRepoItemKey itemKey);

  /**
   * An item already recorded in its directory is kept as it is.
   */
  void saveItems(List<EdpSfsRepoItem> items);

  /**
   * Turns the temp items of the directory into committed items under the given data key.
   */
  void commitTempItems(EdpSfsRepoDir tempDir, String dataKey);

  /**
   * Deletes the record of one item, found by its directory and hash.
   */
  void removeItem(EdpSfsRepoItemKey itemKey);

  /**
   * Re-keys the items of one directory to the repo code, class path and data key of another.
   */
  void changeDir(EdpSfsRepoDir repoDirFrom, EdpSfsRepoDir repoDirTo);

  /**
   * Deletes every record in the directory; the temp flag is part of the match.
   */
  void removeDir(EdpSfsRepoDir repoDir);

}
