/*
 * Exposes Pandora information as an actuator controller endpoint with id pandora; its handler
 * answers any HTTP method on the base path with PandoraUtils.pandoraInfo.
 */
package com.taobao.pandora.boot.springboot2;

import com.taobao.pandora.boot.spring.PandoraUtils;

import java.util.Map;

import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpoint;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 自定义EndPoint。只有web有效
 *
 */
@ControllerEndpoint(id = "pandora")
public class PandoraEndPoint {
    /**
     * 通过管理端点路径下的 pandora 访问，返回pandora信息
     */
    @RequestMapping
    @ResponseBody
    public Map<String, Object> invoke() {
        return PandoraUtils.pandoraInfo();
    }
}
