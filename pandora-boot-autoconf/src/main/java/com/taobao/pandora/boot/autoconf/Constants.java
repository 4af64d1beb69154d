/*
 * Shared values: the configuration jar's version, its download location, local path and expected
 * digest, the config file patterns, and the system property keys read by the wrapper and
 * AutoConfigure.
 */
package com.taobao.pandora.boot.autoconf;

import java.io.File;

public interface Constants {

    String AUTOCONF_JAR_VERSION = "1.2-jdk9-3";

    String DOWNLOAD_URL = String.format("http://maven.repo.example/mvn/repository/com/alibaba/citrus/tool/antx-autoconfig/%s/antx-autoconfig-%s.jar", AUTOCONF_JAR_VERSION, AUTOCONF_JAR_VERSION);

    /**
     * Computed once, when the interface is initialised, in a .autoconf folder under the user's
     * home.
     */
    File AUTOCONF_JAR = new File(System.getProperty("user.home") + File.separatorChar + ".autoconf" + File.separatorChar + String.format("autoconf-%s.jar", AUTOCONF_JAR_VERSION));

    String AUTOCONF_JAR_MD5 = "287ad43a5e8e37d790d1e7693f199670";

    String[] CONFIG_XML_PATTERNS = { "conf/**/auto-config.xml", "META-INF/**/auto-config.xml" };

    String AUTOCONFIG_SKIP = "autoconfig.skip";

    /**
     * @see #AUTOCONFIG_USERPROPERTIES
     */
    @Deprecated
    String ANTX_PROPERTIES = "antx.properties";

    String AUTOCONFIG_USERPROPERTIES = "autoconfig.userProperties";

    String AUTOCONFIG_CHARSET = "autoconfig.charset";

    String AUTOCONFIG_CLEAN_METAINF = "autoconfig.clean.metaInf";
}
