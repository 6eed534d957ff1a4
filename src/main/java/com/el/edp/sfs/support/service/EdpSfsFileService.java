/*
 * Declares the file operations on a repository directory: storing an upload as a plain file item
 * or as an embedded item, checking a batch of uploads against a repository, and creating items for
 * a batch. All creating methods may throw IOException.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface EdpSfsFileService {

  EdpSfsRepoItem createFileItem(EdpSfsRepoDir dir, MultipartFile file) throws IOException;

  EdpSfsRepoItem createEmbedItem(EdpSfsRepoDir dir, MultipartFile file) throws IOException;

  void checkFiles(EdpSfsRepo repo, MultipartFile[] files);

  List<EdpSfsRepoItem> createItems(EdpSfsRepo repo, EdpSfsRepoDir dir, MultipartFile[] files)
      throws IOException;

}
