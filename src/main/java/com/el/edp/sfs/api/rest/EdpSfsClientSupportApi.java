/*
 * Back-end-facing endpoints on the same /eds/api/sfs base path: commit temporary items into a
 * repository, move or delete a repository directory, and zip the items of several locations into
 * one pack whose id is returned. The multi-location endpoints call parseLocations and rely on
 * order, with the first location as source and the second as target. pack registers its zip with
 * the EdpSfsPackIdService type whose getPackFile serves downloads in EdpSfsApi. An IOException
 * maps to NG_IO, and an EdpOpException maps to the result it carries.
 */
package com.el.edp.sfs.api.rest;

import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsNetworkService;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsRepoService;
import com.el.edp.sfs.support.service.EdpSfsService;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.util.EdpOpException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.el.edp.util.EdpIOUtil.zipFiles;
import static com.el.edp.util.EdpWebUtil.opBuilder;

@RestController
@Api(tags = "[SFS-API] 应用后端资料库操作支持服务")
@RequestMapping("/eds/api/sfs")
public class EdpSfsClientSupportApi {
  private static final Logger log = LoggerFactory.getLogger(EdpSfsClientSupportApi.class);

  private final EdpSfsDirectoryService sfsDirectoryService;
  private final EdpSfsNetworkService sfsNetworkService;
  private final EdpSfsRepoService sfsRepoService;
  private final EdpSfsService sfsService;
  private final EdpSfsPackIdService sfsPackIdService;

  @ExceptionHandler(IOException.class)
  public ResponseEntity<Object> handleIOException(IOException e) {
    log.error("[EDP-SFS] I/O error happend.", e);
    return opBuilder(EdpSfsOp.NG_IO)
        .build();
  }

  /**
   * Lets service code choose the response op by throwing an EdpOpException with its own result.
   */
  @ExceptionHandler(EdpOpException.class)
  public ResponseEntity<Object> handleOpException(EdpOpException e) {
    return opBuilder(e.getResult())
        .build();
  }

  @ApiOperation("资料库提交")
  @PostMapping("/commit")
  public void uploadCommit(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
    var locations = sfsNetworkService.parseLocations(request, tokenPayload);
    // The source sits under the temp root and the target under the repo root, both built directly
    // with EdpSfsRepoDir.of rather than makeLocationDirectory. If fewer than two locations are
    // parsed, get(1) fails before anything is committed.
    var tempDir = EdpSfsRepoDir.of(sfsDirectoryService.getTempRootPath(), locations.get(0));
    var repoDir = EdpSfsRepoDir.of(sfsDirectoryService.getRepoRootPath(), locations.get(1));
    log.info("[EDP-SFS] COMMIT {} -> {}", tempDir, repoDir);
    sfsService.commitTempItems(tempDir, repoDir);
    log.info("[EDP-SFS] COMMITED.");
  }

  @ApiOperation("资料库移动")
  @PostMapping("/move")
  public void moveRepoDir(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
    var locations = sfsNetworkService.parseLocations(request, tokenPayload);
    // Both ends sit under the repo root, so this moves a directory within the repository and never
    // touches the temp area.
    var repoDirFrom = EdpSfsRepoDir.of(sfsDirectoryService.getRepoRootPath(), locations.get(0));
    var repoDirTo = EdpSfsRepoDir.of(sfsDirectoryService.getRepoRootPath(), locations.get(1));
    log.info("[EDP-SFS] MOVE {} -> {}", repoDirFrom, repoDirTo);
    sfsService.changeRepoDir(repoDirFrom, repoDirTo);
    log.info("[EDP-SFS] MOVED.");
  }

  @ApiOperation("资料库删除")
  @PostMapping("/remove")
  public void removeRepoDir(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload,
      @RequestParam(required = false) String clsPath,
      @RequestParam(required = false) String dataKey) {
    // Resolves the directory exactly as the item endpoints in EdpSfsApi do, so the same clsPath
    // and dataKey address the same directory.
    var location = sfsNetworkService.parseLocation(request, tokenPayload);
    var repoDir = sfsDirectoryService.makeLocationDirectory(
        location.resolve(clsPath, dataKey));
    log.info("[EDP-SFS] REMOVE {} -> {}", repoDir);
    sfsService.removeRepoDir(repoDir);
    log.info("[EDP-SFS] REMOVED.");
  }

  @ApiOperation("资料库打包")
  @PostMapping("/pack")
  public long pack(HttpServletRequest request, EdpSfsTokenPayload tokenPayload) {
    var locations = sfsNetworkService.parseLocations(request, tokenPayload);
    log.info("[EDP-SFS] PACK {}", locations);
    // Items are flattened in location order, so position i in items matches position i in files.
    var items = locations.stream()
        .flatMap(location -> sfsRepoService.itemsOf(
            sfsDirectoryService.makeLocationDirectory(location)).stream())
        .collect(Collectors.toList());
    var files = items.stream()
        .map(EdpSfsRepoItem::getItemPath)
        .collect(Collectors.toList());
    // The naming callback maps index i back into items, so zip entries take getItemName rather
    // than the on-disk file name. This depends on files and items keeping the same order.
    var zipFile = zipFiles(files, (i, p) -> items.get(i).getItemName());
    // When zipFiles yields no file the method returns -1, which callers must treat as meaning no
    // pack was made.
    var packId = zipFile.map(sfsPackIdService::generatePackId).orElse(-1L);
    log.info("[EDP-SFS] PACKED - {}", packId);
    return packId;
  }

  public EdpSfsClientSupportApi(EdpSfsDirectoryService sfsDirectoryService,
      EdpSfsNetworkService sfsNetworkService,
      EdpSfsRepoService sfsRepoService,
      EdpSfsService sfsService,
      EdpSfsPackIdService sfsPackIdService) {
    this.sfsDirectoryService = sfsDirectoryService;
    this.sfsNetworkService = sfsNetworkService;
    this.sfsRepoService = sfsRepoService;
    this.sfsService = sfsService;
    this.sfsPackIdService = sfsPackIdService;
  }
}
