package com.taobao.pandora.boot.loader.util;

public class PandoraHostVersionUtils {

  private static final String PANDORA_HOST_VERSION = "pandora.host.version";

  /**
   * Reports the loader's version as the host version that the container shows, unless one is
   * given with -Dpandora.host.version.
   */
  public static void setPandoraHostrVersionSystemProperty() {
    Package pkg = PandoraHostVersionUtils.class.getPackage();
    String version = pkg != null ? pkg.getImplementationVersion() : null;
    if (version != null && System.getProperty(PANDORA_HOST_VERSION) == null) {
      System.setProperty(PANDORA_HOST_VERSION, version);
    }
  }
}
