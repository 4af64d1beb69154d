/*
 * Exposes class loader diagnostics as an actuator controller endpoint with id classloader. Each
 * sub-path accepts any HTTP method and returns a static helper's result as the response body.
 */
package com.taobao.pandora.boot.springboot2.classloader;

import com.taobao.pandora.boot.loader.ClassLoaderInspector;
import com.taobao.pandora.boot.spring.ClassLoaderInfoUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.actuate.endpoint.web.annotation.ControllerEndpoint;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerEndpoint(id = "classloader")
public class ClassLoaderEndPoint {

    /**
     * 可以通过管理端点路径下的 classloader 访问
     */
    @RequestMapping
    @ResponseBody
    public Map<String, Object> invoke() {
        return ClassLoaderInfoUtils.info();
    }

    /**
     * 可以通过管理端点路径下的 classloader/system 访问
     */
    @RequestMapping("system")
    @ResponseBody
    public Map<String, Object> systemClassLoader() {
        return ClassLoaderInfoUtils.systemClassLoader();
    }

    /**
     * 可以通过管理端点路径下的 classloader/getResource?name=xxxxxx 访问
     *
     * @param name resource name
     */
    @RequestMapping("getResource")
    @ResponseBody
    public String getResource(@RequestParam("name") String name) {
        // The name parameter is required, so a request without it is rejected by Spring MVC with a
        // 400 before this method runs.
        return ClassLoaderInfoUtils.getResource(name);
    }

    /**
     * 可以通过管理端点路径下的 classloader/getResources?name=xxxxxx 访问
     *
     * @param name resource name
     */
    @RequestMapping("getResources")
    @ResponseBody
    public List<String> getResources(@RequestParam("name") String name) throws IOException {
        // An IOException from the lookup propagates to Spring MVC's exception handling rather than
        // becoming an empty list here.
        return ClassLoaderInfoUtils.getResources(name);
    }

    /**
     * 可以通过管理端点路径下的 classloader/getClass?name=java.lang.String 访问
     */
    @RequestMapping("getClass")
    @ResponseBody
    public Map<String, Object> getClass(@RequestParam("name") String name) throws ClassNotFoundException {
        // A ClassNotFoundException for an unknown name is likewise left to propagate out of the
        // handler.
        return ClassLoaderInfoUtils.getClass(name);
    }

    /**
     * 可以通过管理端点路径下的 classloader/classNotFound 访问
     */
    @RequestMapping("classNotFound")
    @ResponseBody
    public Set<String> classNotFound() {
        // Unlike the other handlers, this takes no parameter and reads from ClassLoaderInspector
        // instead of ClassLoaderInfoUtils.
        return ClassLoaderInspector.getClassNotFoundList();
    }

}
