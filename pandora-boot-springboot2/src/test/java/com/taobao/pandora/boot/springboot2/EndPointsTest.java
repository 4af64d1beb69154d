/*
 * Starts one Spring Boot application for the whole class, with the server and management server on
 * free ports and every actuator endpoint exposed. Before that, a container context built from
 * dynamic proxies is placed in the QOS ContextHolder. Each test fetches an endpoint over HTTP with
 * RestTemplate and checks the JSON of the pandora, info, classloader and endpoints endpoints. The
 * last test starts another application to see management port 8080 refused.
 */
package com.taobao.pandora.boot.springboot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.boot.loader.ClassLoaderInspector;
import com.taobao.pandora.qos.plugin.common.ContextHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * The endpoints of a started application on its own management port. The container's context is
 * what the QOS plugin's ContextHolder holds inside the container: here a module and host info
 * answering fixed values.
 */
public class EndPointsTest {

    /**
     * Auto-configuration alone decides the beans, so the endpoints checked here are those it
     * registers.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Shared by every test, created once in start and closed once in stop.
     */
    private static ConfigurableApplicationContext context;
    private static String base;

    @BeforeClass
    public static void start() {
        // Each map answers proxy calls by method name; its values are what assertPandora later
        // expects in the JSON.
        Map<String, Object> module = new HashMap<String, Object>();
        module.put("getName", "pandora-qos-service");
        module.put("getVersion", "2.1.0");
        // Given as an Integer, yet assertPandora expects the string "800", so the priority arrives
        // in the JSON as text.
        module.put("getPriority", 800);
        module.put("getModuleState", ModuleState.DEPLOYED);
        Map<String, Object> hostInfo = new HashMap<String, Object>();
        hostInfo.put("getSarVersion", "2021-01-stable");
        hostInfo.put("getPandoraVersion", "2.1.0");
        Map<String, Object> container = new HashMap<String, Object>();
        container.put("getModules", Collections.singletonList(answering(Module.class, module)));
        container.put("getService", answering(HostInfoService.class, hostInfo));
        // The static holder is set before the application runs and reset to null in stop, so the
        // proxy is there only while this class runs.
        ContextHolder.context = answering(Context.class, container);

        // Port 0 lets both servers take free ports. A management port different from the server
        // port puts the endpoints in their own child context.
        context = new SpringApplicationBuilder(App.class).properties("server.port=0", "management.server.port=0",
                "management.endpoints.web.exposure.include=*").run();
        // Spring Boot publishes the chosen management port as local.management.port; every request
        // URL is base plus an endpoint path.
        base = "http://127.0.0.1:" + context.getEnvironment().getProperty("local.management.port") + "/actuator/";
    }

    @AfterClass
    public static void stop() {
        context.close();
        ContextHolder.context = null;
    }

    /**
     * Proxy whose methods return the value mapped to the method's name, whatever the arguments,
     * and null when the name is not mapped. An unmapped method with a primitive return type would
     * therefore throw NullPointerException on unboxing.
     */
    private static <T> T answering(Class<T> type, final Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return answers.get(method.getName());
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String path, Class<?> type) {
        // Unchecked cast: the caller picks T to match the type RestTemplate converts the body to,
        // a Map, List or String here.
        return (T) new RestTemplate().getForObject(base + path, type);
    }

    private static void assertPandora(Map<String, Object> pandora) {
        assertEquals("2021-01-stable", pandora.get("sarVersion"));
        assertEquals("2.1.0", pandora.get("pandoraVersion"));
        // The modules list holds the single proxy module given in start, so index 0 is it.
        Map<String, Object> module = ((List<Map<String, Object>>) pandora.get("modules")).get(0);
        assertEquals("pandora-qos-service", module.get("name"));
        assertEquals("800", module.get("priority"));
        assertEquals("DEPLOYED", module.get("moduleState"));
    }

    @Test
    public void pandora() {
        assertPandora(EndPointsTest.<Map<String, Object>>get("pandora", Map.class));
    }

    @Test
    public void info() {
        Map<String, Object> info = get("info", Map.class);
        assertPandora((Map<String, Object>) info.get("pandora"));
    }

    @Test
    public void classLoaders() {
        Map<String, Object> loader = get("classloader", Map.class);
        // classOfClassLoader must name the class of the loader that loaded Spring's classes in
        // this run.
        assertEquals(ApplicationContext.class.getClassLoader().getClass().getName(), loader.get("classOfClassLoader"));
        assertFalse(((List<?>) loader.get("urls")).isEmpty());
        Map<String, Object> system = get("classloader/system", Map.class);
        assertEquals("The SystemClassLoader.", system.get("description"));
        assertEquals(ClassLoader.getSystemClassLoader().getClass().getName(), system.get("classOfClassLoader"));
    }

    @Test
    public void resources() {
        String name = "META-INF/spring.factories";
        // getResource answers the URL as text, ending in the resource name. For an absent resource
        // the body is the text null.
        assertTrue(EndPointsTest.<String>get("classloader/getResource?name=" + name, String.class).endsWith(name));
        assertEquals("null", get("classloader/getResource?name=no/such.file", String.class));
        List<String> all = get("classloader/getResources?name=" + name, List.class);
        assertTrue(all.toString(), all.contains(EndPointsTest.class.getResource("/" + name).toString()));
        // Several jars on the test class path, such as Spring Boot's, carry spring.factories, so
        // more than one URL comes back.
        assertTrue(all.size() > 1);
    }

    @Test
    public void classes() {
        // The name is given with slashes and still resolves to java.lang.String. Its classloader
        // is null because the bootstrap loader defines it.
        Map<String, Object> string = get("classloader/getClass?name=java/lang/String", Map.class);
        assertEquals("java.lang.String", string.get("name"));
        assertNull(string.get("classloader"));
        Map<String, Object> endPoint = get("classloader/getClass?name=" + PandoraEndPoint.class.getName(), Map.class);
        // For a class loaded from a jar or directory, location is its code source URL.
        assertEquals(PandoraEndPoint.class.getProtectionDomain().getCodeSource().getLocation().toString(), endPoint.get("location"));
        // An unknown class makes the endpoint answer with a 5xx status, which RestTemplate throws
        // as HttpServerErrorException.
        try {
            get("classloader/getClass?name=com.example.NoSuch", Map.class);
            fail();
        } catch (HttpServerErrorException expected) {
        }
        // The name is recorded through ClassLoaderInspector directly, and classNotFound is then
        // expected to list it.
        ClassLoaderInspector.addClassNotFounds("com.example.NoSuch");
        assertTrue(EndPointsTest.<List<String>>get("classloader/classNotFound", List.class).contains("com.example.NoSuch"));
    }

    @Test
    public void endpointList() {
        List<String> paths = get("endpoints", List.class);
        // Patterns carry the /actuator base path because they come from the management context's
        // mappings.
        assertTrue(paths.toString(), paths.contains("/actuator/pandora"));
        assertTrue(paths.contains("/actuator/classloader/getResources"));
        assertTrue(paths.contains("/actuator/info"));
    }

    @Test
    public void refusesManagementPort8080() {
        try {
            // The management port is 8080 here, so the application must fail to start; close is
            // reached only if it does start.
            new SpringApplicationBuilder(App.class).properties("server.port=0", "management.server.port=8080").run().close();
            fail();
        } catch (Exception e) {
            Throwable cause = e;
            // Walks to the root cause, since the refusal message sits under the exceptions that
            // wrap the start failure.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause.getMessage(), cause.getMessage().contains("management port is not safe"));
        }
    }
}
