/*
 * Deletes a session's temporary upload records and their directory when the HTTP session ends. On
 * destruction the temp key stored in the session is looked up; if present, its temp rows are
 * deleted, the directory named after the key under tempRootPath is removed only when at least one
 * row was deleted, and the key is cleared from the session.
 */
package com.el.edp.sfs.support.service;

import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.util.EdpIOUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class EdpSfsTempCleaner implements HttpSessionListener {
  private static final Logger log = LoggerFactory.getLogger(EdpSfsTempCleaner.class);

  private final JdbcTemplate jdbcTemplate;
  private final String tempRootPath;

  /**
   * Nothing is prepared at creation; the temp key is read only when the session ends.
   */
  @Override
  public void sessionCreated(HttpSessionEvent se) {
  }

  @Override
  public void sessionDestroyed(HttpSessionEvent se) {
    cleanTempKey(se.getSession());
  }

  private void cleanTempKey(HttpSession session) {
    EdpSfsLocation.getTempKey(session)
        .ifPresent(tempKey -> {
          cleanTempKey(tempKey);
          EdpSfsLocation.removeTempKey(session);
        });
  }

  private void cleanTempKey(String tempKey) {
    log.info("[EDP-SFS] cancel temp items of s-{}", tempKey);
    // Only rows marked as temp are deleted, so committed items with the same data key stay.
    final int rowsAffected = jdbcTemplate.update(
        "delete from PS_SFS_ITEM where TEMP_ITEM = 1 and DATA_KEY = ?", tempKey);
    // With zero rows the directory is left alone, so a key without pending items touches no files.
    if (rowsAffected > 0) {
      final Path path = Paths.get(tempRootPath, tempKey);
      try {
        EdpIOUtil.delete(path);
        log.info("[EDP-SFS] TEMP directory of s-{} CLEANED: {}", tempKey, path);
      } catch (IOException e) {
        log.warn("[EDP-SFS] TEMP directory of s-{} clean FAILED: {}", tempKey, path);
      }
    }
  }

//~ Constructors =====================================================================================

  public EdpSfsTempCleaner(final JdbcTemplate jdbcTemplate, final String tempRootPath) {
    this.jdbcTemplate = jdbcTemplate;
    this.tempRootPath = tempRootPath;
  }

}
