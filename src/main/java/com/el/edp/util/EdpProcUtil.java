package com.el.edp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EdpProcUtil {

  private final static Logger log = LoggerFactory.getLogger(EdpProcUtil.class);

  private static final String LOG_CHARSET = "UTF-8";

  /**
   *
   * @param commandAndArgs first argument is the command, the others are arguments.
   * @throws IOException fail to get process.
   * @throws InterruptedException interrupted while waiting for the process.
   */
  public static void runCommand(String...commandAndArgs) throws IOException, InterruptedException{

    // Logs the command line at info level before it runs.
    log.info("[CORE-PROC] {}", Arrays.asList(commandAndArgs));

    final ProcessBuilder pb = new ProcessBuilder().redirectErrorStream(true);
    if (!log.isInfoEnabled()) {
      pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    }
    final Process p = pb.command(commandAndArgs).start();

    if (log.isInfoEnabled()) {
      // Output, stderr merged into it, is read to its end before the wait, so a full pipe cannot
      // block the process; it is logged only when info logging is on, and discarded otherwise.
      logStream(p.getInputStream());
    }

    // Waits for the process to end after its output is read.
    final int exitCode = p.waitFor();
    // The process has ended: this closes its stdin, stdout and stderr streams.
    p.destroy();

    if (exitCode != 0) {
      // Any nonzero exit status becomes an unchecked exception.
      throw new RuntimeException(String.format("Run command '%s' failed (exit code = %s)", pb.command(), exitCode));
    }
  }

  public static void logStream(InputStream in) throws IOException {

    // Reads the stream as UTF-8 line by line until it ends.
    final BufferedReader outputReader = new BufferedReader(new InputStreamReader(in, LOG_CHARSET));

    String line;
    while ((line = outputReader.readLine()) != null) {
      log.info("[CORE-PROC] {}", line);
    }

  }

}
