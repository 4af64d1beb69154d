/*
 * Registers management beans when the actuator Endpoint annotation is on the classpath. These are
 * the context holder plus the endpoints, Pandora and classloader endpoints, each skipped if a bean
 * of its type already exists. Endpoint beans also need their endpoint enabled, and the Pandora one
 * further needs the qos Command class.
 */
package com.taobao.pandora.boot.springboot2;

import com.taobao.pandora.boot.springboot2.classloader.ClassLoaderEndPoint;

import org.springframework.boot.actuate.autoconfigure.endpoint.condition.ConditionalOnEnabledEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

@ConditionalOnClass(name = "org.springframework.boot.actuate.endpoint.annotation.Endpoint")
@org.springframework.context.annotation.Import(SpringBoot2EndPointAutoConfiguration.Import.class)
public class SpringBoot2EndPointAutoConfiguration {

    static class Import {

        /**
         * ManagementApplicationcontextHolderConfiguration looks this bean up and stores the
         * management context in it.
         */
        @ConditionalOnMissingBean
        @Bean
        public ManagementApplicationcontextHolder managementApplicationcontextHolder() {
            return new ManagementApplicationcontextHolder();
        }

        @Bean
        @ConditionalOnMissingBean
        @ConditionalOnEnabledEndpoint
        public EndPointsEndPoint EndPointsEndPoint() {
            return new EndPointsEndPoint();
        }

        @Bean
        @ConditionalOnMissingBean
        @ConditionalOnEnabledEndpoint
        @ConditionalOnClass(name = "com.taobao.pandora.qos.domain.Command")
        public PandoraEndPoint pandoraEndPoint() {
            return new PandoraEndPoint();
        }

        @Bean
        @ConditionalOnMissingBean
        @ConditionalOnEnabledEndpoint
        public ClassLoaderEndPoint classLoaderEndPoint() {
            return new ClassLoaderEndPoint();
        }

    }
}
