package com.taobao.pandora.boot.loader.util;

import com.taobao.pandora.boot.loader.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and removes the "--mainClass X" option of a launcher's program arguments.
 */
public class MainClassUtils {

  /**
   * The value of the last "--mainClass X", or null. A trailing "--mainClass" without a value is
   * no option.
   */
  public static String detectMainClassFromArgs(String[] args) {
    String mainClass = null;
    if (args != null) {
      for (int i = 0; i + 1 < args.length; i++) {
        if (Constants.MAIN_CLASS_OPTION.equals(args[i])) {
          mainClass = args[++i];
        }
      }
    }
    return mainClass;
  }

  /**
   * The arguments without each "--mainClass X" pair, for the application's main.
   */
  public static String[] cleanMainClassFromArgs(String[] args) {
    List<String> newArgs = new ArrayList<String>();
    if (args != null) {
      for (int i = 0; i < args.length; i++) {
        if (Constants.MAIN_CLASS_OPTION.equals(args[i]) && i + 1 < args.length) {
          i++;
        } else {
          newArgs.add(args[i]);
        }
      }
    }
    return newArgs.toArray(new String[newArgs.size()]);
  }
}
