/*
 * Mutable holder for the inputs that ClassLoaderService.createModuleClassLoader takes: the module
 * name, two flags for the biz and system class loaders, packages and resources imported from the
 * parent, and the URLs the loader reads from. Callers fill it through setters before the call.
 * Fields left unset stay null or false.
 */
package com.taobao.pandora.api.service.loader;

import java.net.URL;
import java.util.List;

/**
 * 模块类加载器入参
 */
public class CreateLoaderParam {

    private String   moduleName;

    private boolean  useBizClassLoader;

    private boolean  useSystemClassLoader;

    /**
     * 父类加载器准备引入的包列表
     */
    private List<String> importPackageList;

    private List<String> importResources;

    /**
     * 指定文件、目录的path，初始化类加载器
     */
    private URL[]           repository;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public boolean isUseBizClassLoader() {
        return useBizClassLoader;
    }

    public void setUseBizClassLoader(boolean useBizClassLoader) {
        this.useBizClassLoader = useBizClassLoader;
    }

    public boolean isUseSystemClassLoader() {
        return useSystemClassLoader;
    }

    public void setUseSystemClassLoader(boolean useSystemClassLoader) {
        this.useSystemClassLoader = useSystemClassLoader;
    }

    public List<String> getImportPackageList() {
        return importPackageList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are visible through the
     * getter.
     */
    public void setImportPackageList(List<String> importPackageList) {
        this.importPackageList = importPackageList;
    }

    public List<String> getImportResources() {
        return importResources;
    }

    public void setImportResources(List<String> importResources) {
        this.importResources = importResources;
    }

    public URL[] getRepository() {
        return repository;
    }

    /**
     * Keeps the caller's array reference as given, so later writes to that array show through
     * getRepository.
     */
    public void setRepository(URL[] repository) {
        this.repository = repository;
    }
}
