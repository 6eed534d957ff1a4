/*
 * Subclasses supply match. visitFile records the bare name of each matching file without its
 * directory and always continues the walk, so one collector gathers names across the whole tree in
 * visit order.
 */
package com.el.edp.util;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects, while walking a file tree, the names of the files that match.
 */
public abstract class EdpFilenameCollector extends SimpleFileVisitor<Path> {

  private final List<String> filenames = new ArrayList<>();

  protected abstract boolean match(final String filename);

  @Override
  public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
    final String filename = file.getFileName().toString();
    if (match(filename)) {
      // Only the last path element is kept, so equal names in different directories appear twice.
      filenames.add(filename);
    }
    return FileVisitResult.CONTINUE;
  }

  public List<String> getFilenames() {
    // The live list is returned, and it keeps growing if the same collector walks again.
    return filenames;
  }

}
