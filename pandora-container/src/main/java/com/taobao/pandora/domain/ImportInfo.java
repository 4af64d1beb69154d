/*
 * Holds what a module imports: package names, resource names and two flags that choose the class
 * loaders to use. The constructor starts both lists empty, so the getters return non-null lists
 * unless setImportResources is given null. Packages are added only through the append methods,
 * which drop null or empty names, while the resource list is replaced as a whole.
 */
package com.taobao.pandora.domain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * pandora module配置导入信息
 */
public class ImportInfo {
    //该配置标示是否支持该功能
    public static final String MODULE_LOADER_SUPPORT_SYSTEM_CLASSLOADER = "pandora.moduleloader.support.systemclassloader";

    /**
     * These names match the keys that CommonParser reads for use of the business loader, imported
     * packages and imported resources.
     */
    public static final String IMPORT_FILE                              = "import.properties";
    public static final String IMPORT_USE_BIZ_CLASSLOADER               = "usebizclassloader";
    public static final String IMPORT_PACKAGES                          = "import.packages";
    public static final String IMPORT_RESOURCES                         = "import.resources";

    private boolean            useBizClassLoader;
    private boolean            useSystemClassLoader;
    private List<String>       importPackageList;
    private List<String>       importResources;

    public ImportInfo() {
        importPackageList = new ArrayList<String>();
        importResources = new ArrayList<String>();
    }

    /**
     * A null list is ignored, and each element goes through appendPackage's emptiness check.
     */
    public void appendPackageList(List<String> list) {
        if (list != null) {
            for (String pack : list) {
                appendPackage(pack);
            }
        }
    }

    public void appendPackage(String pack) {
        if (StringUtils.isNotEmpty(pack)) {
            importPackageList.add(pack);
        }
    }

    public boolean isUseBizClassLoader() {
        return useBizClassLoader;
    }

    public void setUseBizClassLoader(boolean useBizClassLoader) {
        this.useBizClassLoader = useBizClassLoader;
    }

    /**
     * Returns the live list, so changes made by a caller change this module's imports.
     */
    public List<String> getImportPackageList() {
        return importPackageList;
    }

    public boolean isUseSystemClassLoader() {
        return useSystemClassLoader;
    }

    public void setUseSystemClassLoader(boolean useSystemClassLoader) {
        this.useSystemClassLoader = useSystemClassLoader;
    }

    public List<String> getImportResources() {
        return importResources;
    }

    /**
     * Stores the given list as is; unlike packages, empty entries are not filtered here.
     */
    public void setImportResources(List<String> importResources) {
        this.importResources = importResources;
    }

    @Override
    public String toString() {
        // Builds the text by reflection over every field, one per line.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
