/*
 * Gathers the export entries declared for a plugin module into five ordered lists: jars, packages,
 * classes, optional classes and optional packages. Each list is filled through a pair of append
 * methods, where the list form skips a null argument and passes each element to the single-item
 * form, which drops null or empty strings and adds the rest, duplicates included. Getters hand out
 * the live lists, so additions made through them skip that filtering. toString prints all fields
 * by reflection.
 */
package com.taobao.pandora.domain;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 插件模块导出信息
 *
 *
 */
public class ExportInfo {

    /**
     * Constant file and key names; this class declares them but never reads a file or looks up a
     * key itself.
     */
    public final static String EXPORT_FILE                     = "export.properties";
    public final static String EXPORT_JAR                      = "jar";
    public final static String EXPORT_PACKAGE                  = "package";
    public final static String EXPORT_CLASSES                  = "classes";
    public final static String EXPORT_OPTIONAL_CLASSES         = "optional.classes";
    public final static String EXPORT_OPTIONAL_PACKAGES        = "optional.packages";

    /**
     * Every list starts empty and has no setter, so the getters never return null.
     */
    private List<String>       jarList                         = new ArrayList<String>();

    private List<String>       packageList                     = new ArrayList<String>();

    private List<String>       classesList                     = new ArrayList<String>();

    private List<String>       optionalClassesList             = new ArrayList<String>();

    private List<String>       optionalPackagesList            = new ArrayList<String>();

    /**
     * A null list is ignored, and a list holding null or empty items adds only the non-empty ones,
     * e.g. ["a.jar", "", null] adds just "a.jar".
     */
    public void appendJarList(List<String> jarList) {
        if (jarList != null) {
            for (String jar : jarList) {
                appendJar(jar);
            }
        }
    }

    /**
     * isNotEmpty rejects only null and "", so a blank entry such as " " is still stored.
     */
    public void appendJar(String jar) {
        if (StringUtils.isNotEmpty(jar)) {
            // Adding through the getter instead of the field means a subclass overriding
            // getJarList receives the entry.
            getJarList().add(jar);
        }
    }

    public void appendPackageList(List<String> packageList) {
        if (packageList != null) {
            for (String pack : packageList) {
                appendPackage(pack);
            }
        }
    }

    public void appendPackage(String pack) {
        if (StringUtils.isNotEmpty(pack)) {
            getPackageList().add(pack);
        }
    }

    public void appendClassList(List<String> classList) {
        if (classList != null) {
            for (String clazz : classList) {
                appendClass(clazz);
            }
        }
    }

    public void appendClass(String clazz) {
        if (StringUtils.isNotEmpty(clazz)) {
            getClassesList().add(clazz);
        }
    }

    public void appendOptionalClassList(List<String> optionalClassList) {
        if (optionalClassList != null) {
            for (String optionalClass : optionalClassList) {
                appendOptionalClass(optionalClass);
            }
        }
    }

    public void appendOptionalClass(String optionalClass) {
        if (StringUtils.isNotEmpty(optionalClass)) {
            getOptionalClassesList().add(optionalClass);
        }
    }

    public void appendOptionalPackageList(List<String> optionalPackageList) {
        if (optionalPackageList != null) {
            for (String optionalPackage : optionalPackageList) {
                appendOptionalPackage(optionalPackage);
            }
        }
    }

    public void appendOptionalPackage(String optionalPackage) {
        if (StringUtils.isNotEmpty(optionalPackage)) {
            getOptionalPackagesList().add(optionalPackage);
        }
    }

    public List<String> getJarList() {
        return jarList;
    }

    public List<String> getPackageList() {
        return packageList;
    }

    public List<String> getClassesList() {
        return classesList;
    }

    public List<String> getOptionalClassesList() {
        return optionalClassesList;
    }

    public List<String> getOptionalPackagesList() {
        return optionalPackagesList;
    }

    @Override
    public String toString() {
        // Multi-line style places each field on its own line after the class name.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
