/*
 * Both error and warn go through print, which fills in the placeholders first. It then wraps the
 * text in the colour code and RESET only when ENABLE_ANSI holds, so piped or redirected output
 * carries no escape codes.
 */
package com.taobao.pandora.boot.loader.util;

/**
 * Prints launcher messages to System.out, coloured when a console is attached. Each "{}" in the
 * message is replaced by the next argument.
 */
public class AnsiLog {

  private static final String RED    = "\033[31m";

  private static final String YELLOW = "\033[33m";

  private static final String RESET  = "\033[0m";

  /**
   * Evaluated once, when the class loads; System.console() is null when the JVM has no interactive
   * console.
   */
  private static final boolean ENABLE_ANSI = System.console() != null;

  public static void error(String msg, Object... args) {
    print(RED, msg, args);
  }

  public static void warn(String msg, Object... args) {
    print(YELLOW, msg, args);
  }

  private static void print(String color, String msg, Object... args) {
    String text = format(msg, args);
    System.out.println(ENABLE_ANSI ? color + text + RESET : text);
  }

  static String format(String msg, Object... args) {
    StringBuilder sb = new StringBuilder();
    int from = 0;
    // Placeholders beyond the last argument stay literal and surplus arguments are dropped:
    // format("a {} b {}", 1) gives "a 1 b {}".
    for (Object arg : args) {
      int index = msg.indexOf("{}", from);
      if (index < 0) {
        break;
      }
      sb.append(msg, from, index).append(arg);
      from = index + 2;
    }
    return sb.append(msg.substring(from)).toString();
  }
}
