/*
 * Ties repository records to files on disk: each operation updates the records through the repo
 * service and then changes the matching files or directories, so a database failure stops the
 * change before any file is touched. Commit, move and remove of directories run in a transaction
 * and turn any failure into an unchecked EdpOpException, which rolls back the record changes; the
 * commit and move paths also undo their file change. Uploads first check the files against the
 * repository, then create the items, and only then save their records.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.rest.EdpSfsOp;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;
import com.el.edp.util.EdpIOUtil;
import com.el.edp.util.EdpOpException;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

public class EdpSfsServiceImpl implements EdpSfsService {
  private static final Logger log = LoggerFactory.getLogger(EdpSfsServiceImpl.class);

  /**
   * Reads and writes the item and directory records; fileService checks and writes the uploaded
   * files.
   */
  private final EdpSfsRepoService repoService;
  private final EdpSfsFileService fileService;

  @Override
  public void saveItemFiles(EdpSfsRepoDir repoDir, MultipartFile[] files) throws IOException {
    final EdpSfsRepo repo = repoService.repoOf(repoDir.getRepoCode());
    // Runs before anything is written, so rejected files leave neither files nor records behind.
    fileService.checkFiles(repo, files);

    log.trace("[EDP-SFS] UPLOAD items to repo-dir: {}", repoDir);
    final List<EdpSfsRepoItem> items = fileService.createItems(repo, repoDir, files);
    repoService.saveItems(items);
  }

  @Override
  @Transactional
  public void commitTempItems(EdpSfsRepoDir tempDir, EdpSfsRepoDir repoDir) {
    // A missing temp directory fails at once, before any record is committed.
    final Path tempDirPath = tempDir.getDirPath(false);
    if (!Files.isDirectory(tempDirPath)) {
      log.warn("[EDP-SFS] TEMP directory is LOST - {}", tempDirPath);
      throw new EdpOpException(EdpSfsOp.NG_TMP_NO_DIR);
    }
    final Path repoDirPath = repoDir.getClsDirPath(true).resolve(repoDir.getDataKey());
    // A target directory that already exists holds committed files, so a failure keeps it.
    final boolean repoDirKept = Files.exists(repoDirPath);

    log.trace("[EDP-SFS] COMMIT temp items in {} to {}", tempDirPath, repoDirPath);
    try {
      // Records are committed first, so a failed move ends in the catch below and the transaction
      // rolls them back.
      repoService.commitTempItems(tempDir, repoDir.getDataKey());
      EdpIOUtil.move(tempDirPath, repoDirPath);
      log.trace("[EDP-SFS] COMMITTED.");
    } catch (EdpOpException e) {
      if (!repoDirKept) {
        retireRepoDir(repoDirPath);
      }
      throw e;
    } catch (Throwable e) {
      log.error("[EDP-SFS] COMMIT FAILED.", e);
      if (!repoDirKept) {
        retireRepoDir(repoDirPath);
      }
      throw new EdpOpException(EdpSfsOp.NG_TMP_COMMIT);
    }
  }

  /**
   * A failed delete is only logged, so the commit exception the caller throws next is never
   * replaced.
   */
  private static void retireRepoDir(Path repoDirPath) {
    log.trace("[EDP-SFS] CLEAN the UNRECORDED repo directory - {}", repoDirPath);
    try {
      EdpIOUtil.delete(repoDirPath);
      log.trace("[EDP-SFS] CLEANED.");
    } catch (IOException e) {
      log.warn("[EDP-SFS] CLEAN FAILED, please DELETE it MANUALLY - {}", repoDirPath);
    }
  }

  @Override
  public ResponseEntity<Resource> loadRepoItem(EdpSfsRepoItemKey itemKey, String suffix) {
    final Path filePath = itemKey.getItemPath(suffix);
    // The file is checked before the record is read, so a missing file returns 404 without a
    // database lookup.
    if (!Files.isReadable(filePath)) {
      return ResponseEntity.notFound().build();
    }

    final EdpSfsRepoItem repoItem = repoService.itemOf(itemKey);
    if (repoItem == null) {
      return ResponseEntity.notFound().build();
    }
    log.trace("[EDP-SFS] load item file: {}", filePath);
    final String fileName = EdpIOUtil.encodeUrl(repoItem.getItemName());

    // The file name is sent in the charset''encoded form of filename*, so names outside ASCII
    // survive; Content-Length is read from the file on disk.
    final ResponseEntity.BodyBuilder res = ResponseEntity.ok()
        .header("Content-Type", repoItem.getItemMime())
        .header("Content-Length", String.valueOf(filePath.toFile().length()))
        .header("Content-Disposition",
            "attachment; filename*=" + EdpIOUtil.EDP_CHARSET + "''" + fileName);
    return res.body(new PathResource(filePath));
  }

  @Override
  @Transactional(rollbackFor = IOException.class)
  public void removeRepoItem(EdpSfsRepoItemKey itemKey)
      throws IOException {
    repoService.removeItem(itemKey);

    final Path dirPath = itemKey.getDirPath(false);
    final String prefix = itemKey.getItemHash();

    // With no directory there is nothing to delete and the method returns quietly.
    if (Files.isDirectory(dirPath)) {
      final ArrayList<Path> files = new ArrayList<>();
      // The walk goes into subdirectories and picks every file whose name starts with the item
      // hash, for example hash ab12 matches ab12.png and ab12_s.png.
      Files.walkFileTree(dirPath, new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
          if (file.getFileName().toString().startsWith(prefix)) {
            files.add(file);
          }
          return FileVisitResult.CONTINUE;
        }
      });
      // Files are deleted only after the walk ends, so the tree is not changed while it is being
      // walked.
      for (final Path file : files) {
        log.trace("[EDP-SFS] REMOVE repo item file: {}", file);
        Files.delete(file);
        log.trace("[EDP-SFS] REMOVED.");
      }
    }
  }

  @Override
  @Transactional
  public void changeRepoDir(EdpSfsRepoDir repoDirOld, EdpSfsRepoDir repoDirNew) {
    log.trace("[EDP-SFS] MOVE repo-dir: {} -> {}", repoDirOld, repoDirNew);
    final Path dirPathOld = repoDirOld.getDirPath(false);
    if (!Files.isDirectory(dirPathOld)) {
      log.warn("[EDP-SFS] SOURCE repo-dir is LOST - {}", dirPathOld);
      throw new EdpOpException(EdpSfsOp.NG_REPO_NO_DIR);
    }
    final Path dirPathNew = repoDirNew.getClsDirPath(true).resolve(repoDirNew.getDataKey());

    try {
      repoService.changeDir(repoDirOld, repoDirNew);
      EdpIOUtil.move(dirPathOld, dirPathNew);
      log.trace("[EDP-SFS] MOVED.");
    } catch (Throwable e) {
      log.error("[EDP-SFS] MOVE FAILED.", e);
      log.trace("[EDP-SFS] repo-dir move RESTORED: {} -> {}", dirPathNew, dirPathOld);
      try {
        EdpIOUtil.move(dirPathNew, dirPathOld);
        log.trace("[EDP-SFS] RESTORED.");
      } catch (IOException ee) {
        log.error("[EDP-SFS] RESTORE FAILED.", ee);
      }
      throw new EdpOpException(EdpSfsOp.NG_REPO_MV_DIR);
    }
  }

  @Override
  @Transactional
  public void removeRepoDir(EdpSfsRepoDir repoDir) {
    log.trace("[EDP-SFS] REMOVE repo-dir: {}", repoDir);
    try {
      // Records go first; if the delete fails, the transaction rolls them back, but files already
      // deleted stay deleted.
      repoService.removeDir(repoDir);
      EdpIOUtil.delete(repoDir.getDirPath(false));
      log.trace("[EDP-SFS] REMOVED.");
    } catch (Throwable e) {
      log.error("[EDP-SFS] REMOVE FAILED.", e);
      throw new EdpOpException(EdpSfsOp.NG_REPO_RM_DIR);
    }
  }

//~ Constructors =====================================================================================

  public EdpSfsServiceImpl(final EdpSfsRepoService repoService, final EdpSfsFileService fileService) {
    this.repoService = repoService;
    this.fileService = fileService;
  }

}
