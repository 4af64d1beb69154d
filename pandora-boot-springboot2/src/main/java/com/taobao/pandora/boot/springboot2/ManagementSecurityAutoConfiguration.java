/*
 * Stops application startup when ManagementPortUtils.isSafe rejects the server and management port
 * pair. The outer configuration applies only to web applications that have
 * ManagementServerProperties on the classpath. The check is on unless
 * spring.managementSecurityDecetor.enabled is set to a value other than true. The outer class then
 * imports the nested detector, whose post-construct hook runs the check after both property beans
 * are injected.
 */
package com.taobao.pandora.boot.springboot2;

import com.taobao.pandora.boot.spring.ManagementPortUtils;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.web.server.ManagementServerProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 检查管理端口与服务端口，端口不安全时启动失败。
 * 需要classpath中存在actuator，POM需要增加如下依赖
 * <dependency>
 * <groupId>org.springframework.boot</groupId>
 * <artifactId>spring-boot-actuator</artifactId>
 * </dependency>
 */
@Configuration
@ConditionalOnWebApplication
@Order(Ordered.LOWEST_PRECEDENCE)
@ConditionalOnClass(name = "org.springframework.boot.actuate.autoconfigure.web.server.ManagementServerProperties")
@ConditionalOnProperty(name = "spring.managementSecurityDecetor.enabled", havingValue = "true", matchIfMissing = true)
@Import({ManagementSecurityAutoConfiguration.ManagementSecurityDecetor.class})
public class ManagementSecurityAutoConfiguration {

    // Registered through the outer class's @Import, so the outer conditions decide whether it
    // exists.
    public static class ManagementSecurityDecetor {
        private static final Logger logger = LoggerFactory.getLogger(ManagementSecurityDecetor.class);

        @Autowired
        private ManagementServerProperties managementServerProperties;

        @Autowired
        private ServerProperties serverProperties;

        @PostConstruct
        public void init() {
            // Both getters return Integer and may be null when the port is not configured; how a
            // null is judged is left to isSafe.
            if (!ManagementPortUtils.isSafe(serverProperties.getPort(), managementServerProperties.getPort())) {
                logger.error("server port: {}, management port:{}, is not safe!", serverProperties.getPort(), managementServerProperties
                        .getPort());
                // Throwing from @PostConstruct aborts creation of this bean, so the context fails
                // to start instead of serving on the rejected ports.
                throw new IllegalArgumentException("spring management port is not safe! please add management.server.port=7002 into application.properties.");
            }
        }
    }
}
