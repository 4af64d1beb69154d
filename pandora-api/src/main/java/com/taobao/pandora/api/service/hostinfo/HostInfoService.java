package com.taobao.pandora.api.service.hostinfo;

import java.util.Date;
import java.util.List;

/**
 * 宿主信息
 */
public interface HostInfoService {

    /**
     * 获取容器类型
     *
     * @return 容器类型
     */
    HostType getHostType();

    /**
     * 获取容器版本
     *
     * @return host版本
     */
    String getHostVersion();

    /**
     * 获取java版本
     *
     * @return java版本
     */
    String getJavaVersion();

    /**
     * 获取用户的工作目录
     *
     * @return 用户工作目录
     */
    String getUserWorkingDirectory();

    /**
     * 获取铺底(中间件版本)
     *
     * @return 铺底版本
     */
    String getSarVersion();

    /**
     * 获取pandora的版本
     *
     * @return pandora版本
     */
    String getPandoraVersion();

    /**
     * 获取package时间
     *
     * @return 包的打包时间
     */
    Date getPackageTime();

    /**
     * 获取Pandora运行的项目名称
     *
     * @return 项目工程名称
     */
    String getProjectName();

    /**
     * 获取承载的应用信息
     *
     * @return 应用信息集合
     */
    List<ApplicationInfo> getDeployedApplicationInfoList();

    /**
     * 获取指定应用名称的应用信息
     *
     * @param appName 应用名称
     * @return 指定的应用信息
     */
    ApplicationInfo getApplicationInfo(String appName);

    /**
     * 是否多应用模式
     *
     * @return true:多应用 false:单应用
     */
    boolean isMultipleApplication();
}
