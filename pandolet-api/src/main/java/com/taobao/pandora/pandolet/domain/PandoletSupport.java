/*
 * Base class for pandolets that find their own annotated methods by reflection and dispatch
 * requests to them. At construction it scans the concrete subclass for @Service, @Metric and
 * @Health methods. execute asks ServiceMethodHelper to pick a service method for the request, fill
 * its arguments from request parameters, invoke it and wrap the returned value in a response.
 * Responses come from the builder of the injected PandoletService, so setPandoletService has to be
 * called before execute or any create*Response helper. Any throwable raised while dispatching
 * becomes an error response instead of escaping execute.
 */
package com.taobao.pandora.pandolet.domain;

import com.taobao.pandora.pandolet.annotation.Health;
import com.taobao.pandora.pandolet.annotation.Metric;
import com.taobao.pandora.pandolet.annotation.Service;
import com.taobao.pandora.pandolet.builder.ResponseBuilder;
import com.taobao.pandora.pandolet.service.PandoletConstants;
import com.taobao.pandora.pandolet.service.PandoletService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * for Pandolet implementation using.
 */
public abstract class PandoletSupport implements Pandolet {

    /** protected orginal pandolet service */
    protected PandoletService      pandoletService;

    /** service method and parameter name-type info */
    private Map<Method, String[]>  serviceMethods = ServiceMethodHelper.findServiceMethods(
                                                      this.getClass(), Service.class);

    /** metric methods */
    private Map<String, String>    metricsMethods;

    /** health method */
    private String                 healthMethod;

    /**
     * @see com.taobao.pandora.pandolet.domain.Pandolet#init(com.taobao.pandora.pandolet.domain.PandoletConfig)
     */
    @Override
    public void init(PandoletConfig config) {
        // do nothing here
    }

    /**
     * Field initializers run before this body, so serviceMethods is already filled when it starts.
     * this.getClass() is the concrete subclass, and only methods declared directly on it are
     * scanned.
     */
    public PandoletSupport() {
        Map<Method, Annotation> annotationMap = ServiceMethodHelper.findAnnotatedMethods(
                this.getClass(), Metric.class);
        this.metricsMethods = new HashMap<String, String>();
        for (Map.Entry<Method, Annotation> entry : annotationMap.entrySet()) {
            // Maps the metric name to the Java method name; if two methods share a metric name,
            // the one met later in the scan replaces the earlier.
            this.metricsMethods.put(((Metric) entry.getValue()).name(), entry.getKey().getName());
        }

        // Only one health method is kept; when several carry @Health, which one wins depends on
        // the unspecified order of getDeclaredMethods.
        Method healthMethod = ServiceMethodHelper.findAnnotatedMethod(this.getClass(), Health.class);
        this.healthMethod = healthMethod == null ? null : healthMethod.getName();
    }

    /**
     * @see com.taobao.pandora.pandolet.domain.Pandolet#destroy()
     */
    @Override
    public void destroy() {
        serviceMethods.clear();
        serviceMethods = null;
    }

    /**
     * @see com.taobao.pandora.pandolet.domain.Pandolet#execute(com.taobao.pandora.pandolet.domain.PandoletRequest)
     */
    @Override
    public PandoletResponse execute(PandoletRequest parameters) {
        try {
            // Tries lookup by callee name first, then lookup by request parameter names; null
            // means neither matched.
            Method serviceMethod = ServiceMethodHelper.findServiceMethod(this, parameters);

            if (null == serviceMethod) {
                ResponseBuilder responseBuilder = createResponseBuilder();
                // The two status calls set the numeric code and then the message text.
                responseBuilder.status(PandoletConstants.RESPONSE_NOT_FOUND_ERROR_CODE).status("The requested method is not found.");
                return responseBuilder.build();
            }
            // invoke method and return result
            Object result = serviceMethod.invoke(this,
                    ServiceMethodHelper.mapRequestToMethod(this, parameters, serviceMethod));
            // A service method may build its own response, which is passed through unchanged and
            // skips the success wrapping.
            if (result instanceof PandoletResponse) {
                return (PandoletResponse) result;
            }
            // Primitive returns arrive boxed from invoke, and void methods give null. An
            // unsupported type throws inside this call and is caught below as a failure.
            return createSuccessResponse(result);
        } catch (Throwable t) {
            // Exceptions thrown by the service method arrive wrapped in InvocationTargetException,
            // so the real error is what the fail response reports as cause. Parsing errors from
            // convertParamType, such as NumberFormatException, also end here.
            return createFailResponse(t);
        }
    }

    /**
     * @see com.taobao.pandora.pandolet.domain.Pandolet#getServiceMethods()
     */
    @Override
    public String[] getServiceMethods() {
        // A set because overloaded methods share a name, so each name appears once, in no fixed
        // order.
        Set<String> methods = new HashSet<String>(serviceMethods.size());
        for (Method method : serviceMethods.keySet()) {
            methods.add(method.getName());
        }
        return methods.toArray(new String[methods.size()]);
    }

    /**
     * @see com.taobao.pandora.pandolet.domain.Pandolet#getMetricMethods()
     */
    @Override
    public Map<String, String> getMetricMethods() {
        return this.metricsMethods;
    }

    /**
     * @see com.taobao.pandora.pandolet.domain.Pandolet#getHealthMethod()
     */
    @Override
    public String getHealthMethod() {
        return healthMethod;
    }

    /**
     * Return all service method object and parameter name-type info.
     * 
     * @return Method-String[]
     */
    final Map<Method, String[]> getServiceMethodInfos() {
        // Read-only view handed to ServiceMethodHelper, so the lookup code cannot change the
        // scanned map.
        return Collections.unmodifiableMap(serviceMethods);
    }

    //
    // -------------------- Helper method --------------------
    //

    protected PandoletResponse createFailResponse(Throwable t) {
        ResponseBuilder responseBuilder = createResponseBuilder();
        // The response carries two entries: exception with t.toString(), and cause with the
        // cause's toString() or the text null. Each entry is set by naming it and then giving its
        // value.
        return responseBuilder
                // exception
                .name("exception")
                .stringValue(t.toString())
                // cause
                .name("cause")
                .stringValue(t.getCause() == null ? "null" : t.getCause().toString())
                // http and message info
                .status(PandoletConstants.RESPONSE_EXEC_ERROR_CODE).status("error executing pandolet " + getName()).build();
    }

    protected PandoletResponse createSuccessResponse(Object result) {
        ResponseBuilder responseBuilder = createResponseBuilder().name("response");
        if (result instanceof String) {
            responseBuilder.stringValue((String) result);
        } else if (result instanceof Boolean) {
            responseBuilder.boolValue((Boolean) result);
        } else if (result instanceof Integer) {
            responseBuilder.intValue((Integer) result);
        } else if (result instanceof Byte) {
            responseBuilder.byteValue((Byte) result);
        } else if (result instanceof Short) {
            responseBuilder.shortValue((Short) result);
        } else if (result instanceof Character) {
            responseBuilder.charValue((Character) result);
        } else if (result instanceof Long) {
            responseBuilder.longValue((Long) result);
        } else if (result instanceof Float) {
            responseBuilder.floatValue((Float) result);
        } else if (result instanceof Double) {
            responseBuilder.doubleValue((Double) result);
        } else if (result == null) {
            // Null, as returned by a void method, becomes an empty string.
            responseBuilder.stringValue("");
        } else if (result.getClass().isArray()) {
            // Only String arrays and arrays of the eight primitive types get a value; a primitive
            // array is passed whole to the matching varargs method.
            Class clazz = result.getClass().getComponentType();
            if (clazz == String.class) {
                responseBuilder.stringValue((String[]) result);
            } else if (clazz == Boolean.TYPE) {
                responseBuilder.boolValue((boolean[]) result);
            } else if (clazz == Integer.TYPE) {
                responseBuilder.intValue((int[]) result);
            } else if (clazz == Byte.TYPE) {
                responseBuilder.byteValue((byte[]) result);
            } else if (clazz == Short.TYPE) {
                responseBuilder.shortValue((short[]) result);
            } else if (clazz == Character.TYPE) {
                responseBuilder.charValue((char[]) result);
            } else if (clazz == Long.TYPE) {
                responseBuilder.longValue((long[]) result);
            } else if (clazz == Float.TYPE) {
                responseBuilder.floatValue((float[]) result);
            } else if (clazz == Double.TYPE) {
                responseBuilder.doubleValue((double[]) result);
            }
        } else {
            // Thrown inside execute's try block, so callers see it as an error response rather
            // than an exception.
            throw new IllegalArgumentException("Type " + result.getClass() + " doesn't support");
        }

        // http and message info
        return responseBuilder.status(PandoletConstants.RESPONSE_SUCCESS_CODE).status("success").build();

    }

    /**
     * Setting PandoletService setter injection.
     * 
     * 将PandoletService对象设置到子类中
     * 
     * @param pandoletService Pandora提供的PandoletService的实现对象.
     */
    public void setPandoletService(PandoletService pandoletService) {
        this.pandoletService = pandoletService;
    }

    /**
     * Create ResponseBuilder
     * 
     * 通过PandoletService对象创建ResponseBuilder对象
     * 
     * @return ResponseBuilder
     */
    protected ResponseBuilder createResponseBuilder() {
        // Requires setPandoletService to have been called first; otherwise pandoletService is null
        // here.
        return pandoletService.createResponseBuilder();
    }
}
