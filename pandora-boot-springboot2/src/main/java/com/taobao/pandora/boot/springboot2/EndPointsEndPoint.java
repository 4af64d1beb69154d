/*
 * Actuator controller endpoint, with id endpoints, that answers the URL patterns of every
 * RequestMappingInfoHandlerMapping bean in the management context the holder keeps. The patterns
 * come back as one sorted set, so a pattern mapped by several handlers appears once.
 */
package com.taobao.pandora.boot.springboot2;

import java.util.Set;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpoint;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.RequestMappingInfoHandlerMapping;

/**
 * 通过管理端点路径下的 endpoints 访问，列出管理context中映射的全部路径
 */
@ControllerEndpoint(id = "endpoints")
public class EndPointsEndPoint {

    @Autowired
    private ManagementApplicationcontextHolder managementApplicationcontextHolder;

    @RequestMapping
    @ResponseBody
    public Set<String> invoke() {
        // TreeSet sorts the patterns and drops duplicates across the mappings.
        Set<String> paths = new TreeSet<String>();
        // The holder must have its context set before the first request, or context is null and
        // the next call throws NullPointerException.
        ConfigurableApplicationContext context = managementApplicationcontextHolder.getManagementApplicationContext();
        for (RequestMappingInfoHandlerMapping mapping : context.getBeansOfType(RequestMappingInfoHandlerMapping.class).values()) {
            for (RequestMappingInfo info : mapping.getHandlerMethods().keySet()) {
                paths.addAll(info.getPatternsCondition().getPatterns());
            }
        }
        return paths;
    }
}
