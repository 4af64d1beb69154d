package com.taobao.pandora.boot.loader.util;

/**
 * The few string helpers the loader needs, kept here so that the loader depends on no library.
 * Null input is treated as empty.
 */
public class StringUtils {

  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  public static boolean contains(String str, String searchStr) {
    return str != null && searchStr != null && str.indexOf(searchStr) >= 0;
  }

  /**
   * Counts non-overlapping occurrences, e.g. "plugins/foo/" holds "/" twice.
   */
  public static int countMatches(String str, String sub) {
    if (isEmpty(str) || isEmpty(sub)) {
      return 0;
    }
    int count = 0;
    int index = 0;
    while ((index = str.indexOf(sub, index)) >= 0) {
      count++;
      index += sub.length();
    }
    return count;
  }

  /**
   * The part after the last separator, or "" when the separator is absent or ends the string.
   */
  public static String substringAfterLast(String str, String separator) {
    if (isEmpty(str) || isEmpty(separator)) {
      return "";
    }
    int pos = str.lastIndexOf(separator);
    if (pos < 0 || pos == str.length() - separator.length()) {
      return "";
    }
    return str.substring(pos + separator.length());
  }

  public static String removeEnd(String str, String remove) {
    if (isEmpty(str) || isEmpty(remove) || !str.endsWith(remove)) {
      return str;
    }
    return str.substring(0, str.length() - remove.length());
  }
}
