package com.el.edp.util;

import java.nio.file.Path;

/**
 * Functional interface for resolving file name in 'list-file' request.
 *
 */

@FunctionalInterface
public interface EdpListFileNameResolver {

  /**
   *
   * @param seq is the current part sequence number.
   * @param file is the current part file.
   * @return web file-name in 'list-file' response.
   */
  String resolve(int seq, Path file);
}
