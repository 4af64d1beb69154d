/*
 * Shared string constants: property keys for the container, log and temp paths, the names of the
 * properties files a module carries, the keys read from export and import properties, and the file
 * suffixes used when picking jars out of directories.
 */
package com.taobao.pandora.common;

public class Constants {

    /** The path container */
    public final static String            PANDORA_CONTAINER_PATH  = "pandora_path";

    public final static String            PANDORA_LOG_PATH        = "pandora.log.path";

    public final static String            PANDORA_TMP_PATH        = "com.taobao.pandora.tmp_path";

    // 内部使用的配置文件
    public final static String            PANDORA_PRIORITY_FILE   = "priority.properties";

    public final static String            PANDORA_SERVICE_FILE    = "service.properties";

    public final static String            PANDORA_ACTIVATOR_FILE  = "activator.properties";

    public final static String            PANDORA_EXPORT_FILE     = "export.properties";

    public final static String            PANDORA_IMPORT_FILE     = "import.properties";

    public final static String            PANDORA_VERSION_FILE    = "version.properties";

    // 用于配置授权使用
    public final static String            PANDORA_PERMISSION_FILE = "permission.properties";

    // 用于配置部署
    public final static String            PANDORA_DEPLOYER_FILE   = "deployer.properties";

    // 用于配置隔离和权限控制
    public final static String            PANDORA_POLICY_FILE     = "policy.properties";

    // export.properties 
    public final static String            EXPORT_PROPERTY_CLASSES_KEY     = "classes";
    /**
     * Import keys carry an "import." prefix, while the export class list key is plain "classes".
     */
    public final static String            IMPORT_PROPERTY_CLASSES_KEY     = "import.classes";
    public final static String            IMPORT_PROPERTY_PACKAGES_KEY    = "import.packages";
    // jar package key
    public final static String            EXPORT_PROPERTY_PACKAGE_KEY     = "package";
    public final static String            EXPORT_PROPERTY_JAR_KEY         = "jar";
    public final static String            EXPORT_PROPERTY_OPTIONAL_KEY    = "optional";
    public final static String            EXPORT_PROPERTY_USEBIZCZLOADER_KEY  = "usebizclassloader";

    /**
     * JarScanner accepts only files whose names end with this, so a file named like "x.jar.plugin"
     * (PLUGIN_FILE_SUFFIX) is not picked up by either scan method.
     */
    public final static String            JAR_FILE_SUFFIX         = ".jar";
    public final static String            PLUGIN_FILE_SUFFIX      = ".jar.plugin";

    public final static String            PANDORA_SECURITY_SALT   = "SECURITY_SALT_PLACEHOLDER";
}
