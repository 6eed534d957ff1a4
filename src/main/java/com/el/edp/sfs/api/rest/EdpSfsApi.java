/*
 * A REST controller under /eds/api/sfs that lets callers read repository info, upload, list, fetch
 * and delete items, and download a packed zip by numeric id. Every item endpoint follows one path:
 * sfsNetworkService.parseLocation derives a location from the request and token payload,
 * location.resolve narrows it with the optional clsPath and dataKey, and
 * sfsDirectoryService.makeLocationDirectory turns that into a repository directory for
 * sfsRepoService or sfsService to act on. Pack download skips location parsing and only looks the
 * id up in sfsPackIdService. An IOException from any handler here becomes an NG_IO op response.
 */
package com.el.edp.sfs.api.rest;

import com.el.edp.sfs.api.java.EdpSfsTokenPayload;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsNetworkService;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsRepoService;
import com.el.edp.sfs.support.service.EdpSfsService;
import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItemKey;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.PathResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import static com.el.edp.util.EdpIOUtil.EDP_CHARSET;
import static com.el.edp.util.EdpIOUtil.encodeUrl;
import static com.el.edp.util.EdpWebUtil.opBuilder;
import static org.springframework.http.HttpHeaders.CONTENT_DISPOSITION;
import static org.springframework.http.HttpHeaders.CONTENT_TYPE;

@RestController
@Api(tags = "[SFS-API] 应用前端资料库访问服务")
@RequestMapping("/eds/api/sfs")
public class EdpSfsApi {

  private static final Logger log = LoggerFactory.getLogger(EdpSfsApi.class);

  /**
   * Sent as the content type of every pack download, whatever the stored file's extension.
   */
  private static final String MIME_ZIP = "application/zip";

  /**
   * All five services arrive through the constructor and are never reassigned.
   */
  private final EdpSfsDirectoryService sfsDirectoryService;
  private final EdpSfsNetworkService sfsNetworkService;
  private final EdpSfsRepoService sfsRepoService;
  private final EdpSfsService sfsService;
  private final EdpSfsPackIdService sfsPackIdService;

  /**
   * Spring routes an IOException thrown by this controller's handlers here; the stack trace is
   * logged and the response is built by opBuilder from NG_IO instead of the exception propagating.
   */
  @ExceptionHandler(IOException.class)
  public ResponseEntity handleIOException(IOException e) {
    log.error("[EDP-SFS] I/O error happend.", e);
    return opBuilder(EdpSfsOp.NG_IO)
        .build();
  }

  @ApiOperation("资料库信息")
  @GetMapping("/repo")
  public EdpSfsRepo getRepo(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload) {
    var location = sfsNetworkService.parseLocation(request, tokenPayload);
    return sfsRepoService.repoOf(location.getRepoCode());
  }

  @ApiOperation("上传资料")
  @PostMapping("/upload")
  public void upload(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload,
      @RequestPart("file") MultipartFile[] files,
      @RequestParam(required = false) String clsPath,
      @RequestParam(required = false) String dataKey) throws IOException {
    // An empty multipart array is rejected before any location parsing or directory work. This
    // exception is not an IOException, so the handler above does not catch it.
    if (files.length == 0) {
      throw new IllegalArgumentException("[EDP-SFS] No uploaded files.");
    }
    // clsPath and dataKey are optional and reach resolve unchanged, possibly null.
    var location = sfsNetworkService.parseLocation(request, tokenPayload);
    var repoDir = sfsDirectoryService.makeLocationDirectory(
        location.resolve(clsPath, dataKey));
    log.info("[EDP-SFS] SAVE items into {}", repoDir);
    sfsService.saveItemFiles(repoDir, files);
    log.info("[EDP-SFS] SAVED.");
  }

  @ApiOperation("资料列表")
  @GetMapping("/items")
  public List<EdpSfsRepoItem> getItems(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload,
      @RequestParam(required = false) String clsPath,
      @RequestParam(required = false) String dataKey) {
    // Uses the same location-to-directory steps as upload, so an item listed here is found at the
    // same directory when fetched or removed with the same clsPath and dataKey.
    var location = sfsNetworkService.parseLocation(request, tokenPayload);
    var repoDir = sfsDirectoryService.makeLocationDirectory(
        location.resolve(clsPath, dataKey));
    return sfsRepoService.itemsOf(repoDir);
  }

  @ApiOperation("获取资料")
  @GetMapping("/item")
  public ResponseEntity<Resource> getItem(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload,
      @RequestParam(required = false) String clsPath,
      @RequestParam(required = false) String dataKey,
      @RequestParam("hash") String itemHash,
      @RequestParam(required = false) String suffix) {
    var location = sfsNetworkService.parseLocation(request, tokenPayload);
    var repoDir = sfsDirectoryService.makeLocationDirectory(
        location.resolve(clsPath, dataKey));
    // The key pairs the resolved directory with the client-supplied hash; suffix is passed on
    // unchanged and may be null.
    var itemKey = EdpSfsRepoItemKey.of(repoDir, itemHash);
    return sfsService.loadRepoItem(itemKey, suffix);
  }

  @ApiOperation("资料删除")
  @PostMapping("/item/x")
  public void removeItem(HttpServletRequest request,
      EdpSfsTokenPayload tokenPayload,
      @RequestParam(required = false) String clsPath,
      @RequestParam(required = false) String dataKey,
      @RequestParam("hash") String itemHash) throws IOException {
    var location = sfsNetworkService.parseLocation(request, tokenPayload);
    var repoDir = sfsDirectoryService.makeLocationDirectory(
        location.resolve(clsPath, dataKey));
    // Builds the key exactly as getItem does, so a hash returned by the listing identifies the
    // item to delete.
    var itemKey = EdpSfsRepoItemKey.of(repoDir, itemHash);
    log.info("[EDP-SFS] REMOVE item {}", itemKey);
    sfsService.removeRepoItem(itemKey);
    log.info("[EDP-SFS] REMOVED.");
  }

  @ApiOperation("打包资料下载")
  @GetMapping("/pack")
  public ResponseEntity<PathResource> downloadPack(@RequestParam("id") long packId,
      @RequestParam(name = "n", required = false) String packName) {
    // An empty Optional means the id maps to no stored pack file.
    var file = sfsPackIdService.getPackFile(packId);
    if (file.isPresent()) {
      var path = Paths.get(file.get());
      // isReadable is also false for a file that no longer exists, so a deleted pack gets the same
      // 404 as an unknown id.
      if (Files.isReadable(path)) {
        // isEmpty covers both a missing and a blank n; for example, with no n and a stored path
        // ending in x.zip, the download name is x.zip.
        var fileName = StringUtils.isEmpty(packName) ? path.getFileName().toString() : packName;
        var res = ResponseEntity.ok()
            .header(CONTENT_TYPE, MIME_ZIP)
            .header(CONTENT_DISPOSITION, "attachment; filename*=" + EDP_CHARSET + "''" + encodeUrl(fileName));
        return res.body(new PathResource(path));
      } else {
        log.debug("[EDP-SFS] Pack is unreadable: {}", path);
      }
    } else {
      log.debug("[EDP-SFS] Pack is unavailable: {}", packId);
    }
    // Both failure branches fall through to a 404 with no body; the cause is only logged at debug
    // level.
    return ResponseEntity.notFound().build();
  }

  public EdpSfsApi(EdpSfsDirectoryService sfsDirectoryService,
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
