/*
 * When pandora.boot.system.logger is "true", ignoring case, replaces System.out and System.err.
 * Each logger wraps the original stream, captured before setOut or setErr, so output reaches the
 * console.
 */
package com.taobao.pandora.boot.loader.util;

/**
 * Switch to {@link SystemPrintLogger} for {@link System#out} and {@link System#err}
 */
public class SystemPrintUtil {

  private static final String SYSTEM_LOGGER = "pandora.boot.system.logger";

  public static void switchSystemPrint() {
    String systemLogger = System.getProperty(SYSTEM_LOGGER);
    if ("true".equalsIgnoreCase(systemLogger)) {
      SystemPrintLogger out = new SystemPrintLogger("System.out", System.out);
      System.setOut(new PassThroughPrintStream(out));
      SystemPrintLogger err = new SystemPrintLogger("System.err", System.err);
      System.setErr(new PassThroughPrintStream(err));
    }
  }

}
