package com.taobao.pandora.service;

/**
 * Service's config key
 *
 *
 */
public enum ServiceConfigKey {

    /**
     * current container's version.properties file url
     */
    VERSION_FILE_URL();
}
