package com.taobao.pandora.boot.springboot2;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Holds the context the management endpoints run in: the application's own context, or the child
 * context of a separate management port.
 */
public class ManagementApplicationcontextHolder {

    private ConfigurableApplicationContext managementApplicationContext;

    public ConfigurableApplicationContext getManagementApplicationContext() {
        return managementApplicationContext;
    }

    public void setManagementApplicationContext(ConfigurableApplicationContext managementApplicationContext) {
        this.managementApplicationContext = managementApplicationContext;
    }
}
