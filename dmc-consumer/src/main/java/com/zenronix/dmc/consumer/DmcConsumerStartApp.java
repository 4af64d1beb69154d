/*
 * Starts the consumer service: the Pandora bootstrap runs first, then the Spring context scanning
 * com.zenronix.dmc, then the framework is told startup is complete.
 */
package com.zenronix.dmc.consumer;

import com.taobao.pandora.boot.PandoraBootstrap;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * dmc-consumer启动入口
 */
@SpringBootApplication(scanBasePackages = "com.zenronix.dmc")
public class DmcConsumerStartApp {

    public static void main(String[] args) {
        //第一步, 启动Bootstrap，需要在SpringApplication.run前启动
        PandoraBootstrap.run(args);
        // This returns only after the context is refreshed, so the completion notice below follows
        // the full Spring startup.
        SpringApplication.run(DmcConsumerStartApp.class, args);
        // 最后，通知框架已经启动完毕
        PandoraBootstrap.markStartupAndWait();
    }
}
