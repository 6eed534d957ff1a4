/*
 * Exposes HTTP GET endpoints under /eds/api/cds for JVM time zones, sequence generator
 * definitions, and the name, UDC and organisation data sources. Each handler makes one call on one
 * of four constructor-injected collaborators and passes path and query values through unchanged,
 * so lookup rules live in those collaborators. Only the name lookup adds logic of its own, falling
 * back to the input word.
 */
package com.el.edp.cds.api.rest;

import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.api.java.EdpNgsService;
import com.el.edp.cds.spi.java.org.EdpOrgNodeDef;
import com.el.edp.cds.spi.java.org.EdpOrgSourceMeta;
import com.el.edp.cds.spi.java.udc.EdpUdcItem;
import com.el.edp.cds.spi.java.udc.EdpUdcSourceMeta;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.ngs.model.EdpNgsSeqDef;
import com.el.edp.cds.support.org.EdpOrgSourceManager;
import com.el.edp.cds.support.udc.EdpUdcSourceManager;
import com.el.edp.cds.support.udc.EdpUdcSources;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 标准数据服务。
 */
@Api(tags = "[CDS-API] 通用数据服务")
@RestController
@RequestMapping("/eds/api/cds")
public class EdpCdsInfoApi {

  private static final Logger log = LoggerFactory.getLogger(EdpCdsInfoApi.class);

  /**
   * Set once by the constructor; the sequence service answers /ngs, and the three managers answer
   * /cns, /udcs and /orgs.
   */
  private final EdpNgsService ngsService;
  private final EdpNameSourceManager nameSourceManager;
  private final EdpUdcSourceManager udcSourceManager;
  private final EdpOrgSourceManager orgSourceManager;

  @ApiOperation("JVM支持的时区清单")
  @GetMapping("/timezones")
  String[] getTimezones() {

    // The list comes from the running JVM's time zone data, so it depends on the Java runtime, not
    // on any data source.
    return TimeZone.getAvailableIDs();
  }

  @ApiOperation("发号器清单")
  @GetMapping("/ngs/defs")
  Collection<EdpNgsSeqDef> getSeqDefs() {

    return this.ngsService.getSeqDefs();
  }
  
  @ApiOperation("名称数据源列表")
  @GetMapping("/cns")
  Set<String> getNameSources() {
    
    return this.nameSourceManager.getSourceNames();
  }

  /**
   * The .+ pattern lets the ID keep its dots, which Spring MVC can otherwise cut off as a file
   * extension, so a.b.c stays a.b.c.
   */
  @ApiOperation("名称数据源")
  @GetMapping("/cns/{id:.+}")
  Optional<EdpNameSourceMeta> getNameSource(@PathVariable("id") String sourceName) {

    return this.nameSourceManager.getSourceMeta(sourceName);
  }

  @ApiOperation("名称数据源")
  @GetMapping("/cns/{id}/word/{word:.+}")
  String resolveName(@PathVariable("id") String sourceName, @PathVariable String word) {

    // If no source has that name, the word comes back unchanged, so unknown source x with word 42
    // answers 42; a null from resolveName also empties the Optional and falls back to the word.
    return this.nameSourceManager.getSource(sourceName)
        .map(s -> s.resolveName(word))
        .orElse(word);
  }
  
  @ApiOperation("UDC数据源列表")
  @GetMapping("/udcs")
  Set<String> getUdcSources() {
    
    return this.udcSourceManager.getSourceNames();
  }

  /**
   * Same .+ pattern as the name source lookup, so dotted UDC IDs arrive whole.
   */
  @ApiOperation("UDC数据源元信息")
  @GetMapping("/udcs/{id:.+}")
  Optional<EdpUdcSourceMeta> getUdcSource(@PathVariable("id") String source) {

    return this.udcSourceManager.getSourceMeta(source);
  }

  @ApiOperation("UDC键值列表")
  @GetMapping("/udcs/{id}/vals")
  public List<? extends EdpUdcItem> getUdcItems(@PathVariable("id") String defId) {

    return this.udcSourceManager.getItems(defId);
  }

  @ApiOperation("ISO语言代码")
  @GetMapping("/languages")
  List<? extends EdpUdcItem> getLanguages() {

    // Same as the UDC item list, with the source fixed to the ISO language entry of EdpUdcSources.
    return this.udcSourceManager.getItems(EdpUdcSources.EDP_ISO_LANGS.getSourceName());
  }

  @ApiOperation("组织数据源列表")
  @GetMapping("/orgs")
  Set<String> getOrgSources() {
    
    return this.orgSourceManager.getSourceNames();
  }

  @ApiOperation("组织数据源元信息")
  @GetMapping("/orgs/{id:.+}")
  Optional<EdpOrgSourceMeta> getOrgSource(@PathVariable("id") String source) {

    return this.orgSourceManager.getSourceMeta(source);
  }

  @ApiOperation("指定节点的子节点列表")
  @GetMapping("/orgs/{id}/nodes")
  List<? extends EdpOrgNodeDef> expandOrgNodes(
      @PathVariable("id") String source,
      @RequestParam(name = "code", required = false) String code,
      @RequestParam(name = "type", required = false) String type) {

    // Both query parameters are optional, so a request with neither passes two nulls to
    // expandNodes; what null means is up to the manager.
    return this.orgSourceManager.expandNodes(source, code, type);
  }

  public EdpCdsInfoApi(
      final EdpNgsService ngsService,
      final EdpNameSourceManager nameSourceManager,
      final EdpUdcSourceManager udcSourceManager,
      final EdpOrgSourceManager orgSourceManager) {

    this.ngsService = ngsService;
    this.nameSourceManager = nameSourceManager;
    this.udcSourceManager = udcSourceManager;
    this.orgSourceManager = orgSourceManager;
  }
}
