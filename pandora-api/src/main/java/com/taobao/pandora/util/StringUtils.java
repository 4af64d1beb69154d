package com.taobao.pandora.util;

/**
 * The string helpers of commons-lang, under the name this package's callers use.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
