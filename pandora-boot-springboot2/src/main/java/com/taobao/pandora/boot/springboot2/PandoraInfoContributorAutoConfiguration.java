/*
 * Adds a pandora section to the actuator info endpoint. The outer configuration applies only when
 * ConditionalOnEnabledInfoContributor is on the classpath, and it imports the nested Import class.
 * That class registers a SimpleInfoContributor under the key pandora unless the pandora info
 * contributor is disabled by its property.
 */
package com.taobao.pandora.boot.springboot2;

import com.taobao.pandora.boot.spring.PandoraUtils;

import org.springframework.boot.actuate.autoconfigure.endpoint.EndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.info.ConditionalOnEnabledInfoContributor;
import org.springframework.boot.actuate.info.SimpleInfoContributor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.info.ProjectInfoAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 为InfoEndPoint提供pandora信息
 */
@Configuration
@ConditionalOnClass(name = "org.springframework.boot.actuate.autoconfigure.info.ConditionalOnEnabledInfoContributor")
@org.springframework.context.annotation.Import({PandoraInfoContributorAutoConfiguration.Import.class})
public class PandoraInfoContributorAutoConfiguration {

    @AutoConfigureAfter(ProjectInfoAutoConfiguration.class)
    @AutoConfigureBefore(EndpointAutoConfiguration.class)
    static class Import {

        /**
         * Ten steps after the highest precedence, so this contributor sorts near the front when
         * contributors are ordered.
         */
        public static final int DEFAULT_ORDER = Ordered.HIGHEST_PRECEDENCE + 10;

        @Bean
        @ConditionalOnEnabledInfoContributor("pandora")
        @Order(value = DEFAULT_ORDER)
        public SimpleInfoContributor pandoraInfoContributor() {
            // pandoraInfo is called once, when this bean is created, not on each info request.
            return new SimpleInfoContributor("pandora", PandoraUtils.pandoraInfo());
        }
    }
}
