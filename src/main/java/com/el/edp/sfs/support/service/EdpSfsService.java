package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.multipart.MultipartFile;

/**
 * Storage service for repository files. Each write keeps the item records from repoService and the
 * files on disk in step, so a failure on either side is undone or reported on both.
 */
public interface EdpSfsService {

  /**
   * Save uploaded file items to the repo-directory.
   *
   * @param repoDir
   *     the repo-directory key of items to save
   * @param files
   *     A {@code MultipartFile} array
   */
  void saveItemFiles(EdpSfsRepoDir repoDir, MultipartFile[] files)
      throws IOException;

  /**
   * Commit temporary items to the formal repo-directory.
   *
   * @param tempDir
   *     the repo-directory key of temporary items to commit
   * @param repoDir
   *     the repo-directory key for repository
   */
  void commitTempItems(EdpSfsRepoDir tempDir, EdpSfsRepoDir repoDir);

  /**
   * Load a repository item
   *
   * @param itemKey
   *     the key that locates the item to load
   * @param suffix
   *     the suffix of the item file to load
   */
  ResponseEntity<Resource> loadRepoItem(EdpSfsRepoItemKey itemKey, String suffix);

  /**
   * Remove a repository item.
   *
   * @param itemKey
   *     the key that locates the item to remove
   * @throws IOException
   *     if walking the directory or deleting a file fails due to I/O errors
   */
  void removeRepoItem(EdpSfsRepoItemKey itemKey)
      throws IOException;

  /**
   * Change the directory where the repository files are stored.
   *
   * @param repoDirOld
   *     the key that locates the repository dir to change from
   * @param repoDirNew
   *     the key that locates the repository dir to change to
   */
  void changeRepoDir(EdpSfsRepoDir repoDirOld, EdpSfsRepoDir repoDirNew);

  /**
   * Remove a repository directory recursively.
   *
   * @param repoDir
   *     the key of the repository dir to remove
   */
  void removeRepoDir(EdpSfsRepoDir repoDir);

}
