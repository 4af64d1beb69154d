/*
 * Turns on Pandora lazy export by default while letting an explicit -D setting, including false,
 * take precedence.
 */
package com.taobao.pandora.boot.loader.util;

public class PandoraLazyExportUtils {

  private static final String PANDORA_LAZYEXPORT_ENABLED   = "pandora.lazyExport.enabled";          // change as
                                                                                                    // -Dpandora.lazyExport.enabled=false
  
  public static void tryEnablePandoraLazyExport() {
    // Only an absent property is filled in; any value already set is left as is.
    if (System.getProperty(PANDORA_LAZYEXPORT_ENABLED) == null) {
      System.setProperty(PANDORA_LAZYEXPORT_ENABLED, "true");
    }
  }

}
