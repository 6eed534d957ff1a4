/*
 * Accepts a file name only when it starts with the configured prefix and ends with the configured
 * suffix; instances are made only through of().
 */
package com.el.edp.util;

public class EdpSimpleFilenameCollector extends EdpFilenameCollector {

  private final String filenamePrefix;

  private final String filenameSuffix;

  @Override
  protected boolean match(final String filename) {
    // Example: prefix "report_" and suffix ".csv" accept "report_1.csv" and reject "report_1.txt".
    return filename.startsWith(filenamePrefix) && filename.endsWith(filenameSuffix);
  }

  private EdpSimpleFilenameCollector(final String filenamePrefix, final String filenameSuffix) {
    this.filenamePrefix = filenamePrefix;
    this.filenameSuffix = filenameSuffix;
  }

  public static EdpSimpleFilenameCollector of(final String filenamePrefix, final String filenameSuffix) {
    return new EdpSimpleFilenameCollector(filenamePrefix, filenameSuffix);
  }
}
