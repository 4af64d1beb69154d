package com.taobao.pandora.framework.core.util;

import com.taobao.pandora.api.service.sharedclass.SharedClassService;

/**
 * Keeps the container's SharedClassService while the framework plugin runs.
 */
public class SharedClassServiceHolder {

    private static volatile SharedClassService instance;

    public static void setInstance(SharedClassService sharedClassService) {
        instance = sharedClassService;
    }

    public static void clear() {
        instance = null;
    }
}
