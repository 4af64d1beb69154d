/*
 * Pulls in the Pandora info contributor configuration only for web applications with the actuator
 * InfoContributor class on the classpath, using a nested holder class to carry those conditions.
 */
package com.taobao.pandora.boot.springboot2;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PandoraAutoConfiguration {

    @ConditionalOnWebApplication
    @ConditionalOnClass(name = "org.springframework.boot.actuate.info.InfoContributor")
    @ImportAutoConfiguration(PandoraInfoContributorAutoConfiguration.class)
    public static class ImportPandoraInfo {

    }
}
