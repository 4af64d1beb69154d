/*
 * Prefixes each printed message with a timestamp, the calling class, method and line, and the
 * logger name, then writes it to the wrapped stream. The caller is read from the current stack at
 * STACK_DEPTH. Output produced by printStackTrace passes through unprefixed, as do raw byte
 * writes.
 */
package com.taobao.pandora.boot.loader.util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class SystemPrintLogger {
  
  private static final String     SYSTEM_LOGGER_STACK_DEPTH = "pandora.boot.syslogger.stack.depth";
  
  /**
   * Frames 0 to STACK_DEPTH-1 are skipped; an unparsable pandora.boot.syslogger.stack.depth keeps
   * 3.
   */
  private static int STACK_DEPTH = 3;
  static {
    String sd;
    if ((sd = System.getProperty(SYSTEM_LOGGER_STACK_DEPTH)) != null) {
      try {
        STACK_DEPTH = Integer.parseInt(sd);
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * Date and time to milliseconds, class, method, line, then on a new line "name: message";
   * formatln adds a trailing newline.
   */
  private static final String      format  = "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS,%1$tL %2$s %3$s %4$s%n%5$s: %6$s";
  
  private static final String      formatln =  "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS,%1$tL %2$s %3$s %4$s%n%5$s: %6$s%n";
  
  private PrintStream        printer;

  private String              name;

  public SystemPrintLogger(String name, PrintStream printer) {
    this.name = name;
    this.printer = printer;
  }

  public void print(String msg) {
    StackTraceElement[] locations = Thread.currentThread().getStackTrace();
    doPrint(msg, locations, false);
  }

  public void println(String msg) {
    StackTraceElement[] locations = Thread.currentThread().getStackTrace();
    doPrint(msg, locations, true);
  }

  protected void doPrint(String msg, StackTraceElement[] locations, boolean wrap) {
    boolean isPrintStack = false;
    // Any printStackTrace frame on the stack means the text is one line of a trace, so it is
    // written without a header.
    for (int i = 0; i < locations.length; i++) {
      StackTraceElement caller = locations[i];
      if ("java.lang.Throwable".equals(caller.getClassName())
          && "printStackTrace".equals(caller.getMethodName())) {
        isPrintStack = true;
        break;
      }
    }
    if (isPrintStack) {
      if (wrap) {
        printer.println(msg);
      } else {
        printer.print(msg);
      }
    } else {
      // A stack shallower than STACK_DEPTH+1 frames throws ArrayIndexOutOfBoundsException here.
      StackTraceElement caller = locations[STACK_DEPTH];
      String sourceClass = caller.getClassName();
      String sourceMethod = caller.getMethodName();
      int sourceLine = caller.getLineNumber();

      if (wrap) {
        printer.format(formatln, new Date(), sourceClass, sourceMethod, sourceLine, name, msg);
      } else {
        printer.format(format, new Date(), sourceClass, sourceMethod, sourceLine, name, msg);
      }
      
    }
  }

  public void write(byte[] b) throws IOException {
    printer.write(b);
  }

  public void write(int b) {
    printer.write(b);
  }

  public void write(byte[] b, int off, int len) {
    printer.write(b, off, len);
  }

}
