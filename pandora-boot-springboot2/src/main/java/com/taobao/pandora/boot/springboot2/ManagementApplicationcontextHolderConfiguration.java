/*
 * Runs inside the management context and, once its context field is injected, hands that context
 * to the ManagementApplicationcontextHolder bean so other beans can reach it later.
 */
package com.taobao.pandora.boot.springboot2;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.web.ManagementContextConfiguration;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 管理context注入，保存该context到内存中
 */
@ManagementContextConfiguration
public class ManagementApplicationcontextHolderConfiguration {

    @Autowired
    private ConfigurableApplicationContext context;

    @PostConstruct
    public void init() {
        // getBean throws at startup if no holder bean is visible from this context or its parents.
        ManagementApplicationcontextHolder holder = context.getBean(ManagementApplicationcontextHolder.class);
        holder.setManagementApplicationContext(context);
    }
}
