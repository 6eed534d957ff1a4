/*
 * Implements the repository service with thin calls into EdpSfsMapper: a repo lookup that also
 * attaches its image check and scales, and item reads and writes that pass straight through. Row
 * counts from the mapper are not returned to callers.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.support.mapper.EdpSfsMapper;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EdpSfsRepoServiceImpl implements EdpSfsRepoService {

  private final EdpSfsMapper sfsMapper;

  @Override
  public EdpSfsRepo repoOf(String code) {
    // MyBatis maps ACCEPT through setAccept, which parses the accept list.
    EdpSfsRepo repo = sfsMapper.getRepo(code);
    // The check and scales are loaded only for an existing repo; a missing check row leaves
    // imgCheck null, which turns image checks off.
    if (repo != null) {
      repo.setImgCheck(sfsMapper.getImgCheck(code));
      repo.setImgScales(sfsMapper.getImgScales(code));
    }
    return repo;
  }

  @Override
  public List<EdpSfsRepoItem> itemsOf(EdpSfsRepoDir dir) {
    List<EdpSfsRepoItem> items = sfsMapper.getItems(dir);
    // Rows carry no root path, so each item gets the directory's; resolving its file path needs
    // it.
    items.forEach(item -> item.setRootPath(dir.getRootPath()));
    return items;
  }

  @Override
  public EdpSfsRepoItem itemOf(EdpSfsRepoItemKey itemKey) {
    return sfsMapper.getItem(itemKey);
  }

  @Override
  public void saveItems(List<EdpSfsRepoItem> items) {
    // One insert per item, each left as it is when the row already exists.
    items.forEach(sfsMapper::insertItem);
  }

  @Override
  public void commitTempItems(EdpSfsRepoDir tempDir, String dataKey) {
    sfsMapper.commitTempItems(tempDir, dataKey);
  }

  @Override
  public void removeItem(EdpSfsRepoItemKey itemKey) {
    sfsMapper.deleteItem(itemKey);
  }

  @Override
  public void changeDir(EdpSfsRepoDir repoDirFrom, EdpSfsRepoDir repoDirTo) {
    sfsMapper.changeDir(repoDirFrom, repoDirTo);
  }

  @Override
  public void removeDir(EdpSfsRepoDir repoDir) {
    sfsMapper.deleteDir(repoDir);
  }

}
