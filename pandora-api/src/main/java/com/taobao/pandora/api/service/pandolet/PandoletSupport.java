/*
 * Base class for pandolets in the container API. It gathers the subclass's service methods when
 * the object is built and takes its Context in init. In execute it finds the method for a request,
 * maps the request onto its arguments, invokes it, and wraps the result or any failure in a
 * PandoletResponse. Responses come from the PandoletService looked up through the context, so init
 * must run before execute.
 */
package com.taobao.pandora.api.service.pandolet;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.common.exception.PandoraException;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class PandoletSupport implements Pandolet {

    /**
     * Set only by init and cleared by destroy. Every response path reads it.
     */
    protected Context context;

    /**
     * Built during construction from the runtime class, so it holds the concrete subclass's
     * methods, keyed by Method.
     */
    private Map<Method, String[]> serviceMethods = ServiceMethodHelper.findServiceMethods(this.getClass());

    @Override
    public void init(PandoletConfig pandoletConfig) throws PandoraException {
        this.context = pandoletConfig.getContext();
    }

    @Override
    public void destroy() {
        // After this, execute and getServiceMethods can no longer be used on this instance.
        this.serviceMethods.clear();
        this.serviceMethods = null;
        this.context = null;
    }

    @Override
    public PandoletResponse execute(PandoletRequest parameters) throws PandoraException {
        // Every Throwable becomes a 400 response, including the PandoraException when no method
        // matches, so callers never see it thrown from here.
        try {
            // Throws PandoraException rather than returning null when nothing matches.
            Method serviceMethod = ServiceMethodHelper.findServiceMethod(this, parameters);
            // invoke wraps exceptions from the service method in InvocationTargetException, so the
            // failure text shows that wrapper.
            Object result = serviceMethod.invoke(this, ServiceMethodHelper.mapRequestToMethod(this, parameters, serviceMethod));
            // A method that builds its own response has it returned unchanged, with its own
            // status.
            if (result instanceof PandoletResponse) {
                return (PandoletResponse) result;
            } else {
                // An unsupported return type throws here and is turned into a failure response by
                // the catch below.
                return createSuccessResponse(result);
            }
        } catch (Throwable t) {
            return createFailResponse(t);
        }

    }

    /**
     * Overloads share a name and collapse to one entry; order is unspecified.
     */
    public final String[] getServiceMethods() {
        Set<String> methods = new HashSet<String>(serviceMethods.size());
        for (Method method : serviceMethods.keySet()) {
            methods.add(method.getName());
        }
        return methods.toArray(new String[methods.size()]);
    }

    /**
     * A read-only view over the live map, not a copy.
     */
    final Map<Method, String[]> getServiceMethodInfos() {
        return Collections.unmodifiableMap(serviceMethods);
    }

    /**
     * Only the exception's toString is stored, under RESPONSE_EXCEPTION. This method also needs
     * the context, so a failure before init escapes execute instead of becoming a response.
     */
    private PandoletResponse createFailResponse(Throwable t) {
        ResponseBuilder responseBuilder = createResponseBuilder();
        return responseBuilder.name(PandoletConstants.RESPONSE_EXCEPTION).stringValue(t.toString())
                .status(PandoletConstants.RESPONSE_EXEC_ERROR_CODE).status("error executing pandolet " + getName()).build();
    }

    PandoletResponse createSuccessResponse(Object result) {
        // Every value goes under the RESPONSE entry name. The null check comes after the
        // instanceof tests, which are false for null, and before result.getClass(), which would
        // throw on null.
        ResponseBuilder responseBuilder = createResponseBuilder().name(PandoletConstants.RESPONSE);

        if (result instanceof String) {
            responseBuilder.stringValue((String) result);
        } else if (result instanceof Boolean) {
            // Boxed results are unwrapped to primitives before being handed to the builder.
            responseBuilder.boolValue(((Boolean) result).booleanValue());
        } else if (result instanceof Integer) {
            responseBuilder.intValue(((Integer) result).intValue());
        } else if (result instanceof Byte) {
            responseBuilder.byteValue(((Byte) result).byteValue());
        } else if (result instanceof Short) {
            responseBuilder.shortValue(((Short) result).shortValue());
        } else if (result instanceof Character) {
            responseBuilder.charValue(((Character) result).charValue());
        } else if (result instanceof Long) {
            responseBuilder.longValue(((Long) result).longValue());
        } else if (result instanceof Float) {
            responseBuilder.floatValue(((Float) result).floatValue());
        } else if (result instanceof Double) {
            responseBuilder.doubleValue(((Double) result).doubleValue());
        } else if (result == null) {
            // Void service methods land here too, since reflective invocation returns null for
            // them.
            responseBuilder.stringValue("");
        } else if (result.getClass().isArray()) {
            // Only String[] and the eight primitive array types are accepted. Integer[] or int[][]
            // have other component types and reach the throw below.
            Class clazz = result.getClass().getComponentType();
            if (clazz == String.class) {
                responseBuilder.stringValue((String[]) result);
            } else if (clazz == boolean.class) {
                responseBuilder.boolValue((boolean[]) result);
            } else if (clazz == int.class) {
                responseBuilder.intValue((int[]) result);
            } else if (clazz == byte.class) {
                responseBuilder.byteValue((byte[]) result);
            } else if (clazz == short.class) {
                responseBuilder.shortValue((short[]) result);
            } else if (clazz == char.class) {
                responseBuilder.charValue((char[]) result);
            } else if (clazz == long.class) {
                responseBuilder.longValue((long[]) result);
            } else if (clazz == float.class) {
                responseBuilder.floatValue((float[]) result);
            } else if (clazz == double.class) {
                responseBuilder.doubleValue((double[]) result);
            } else {
                throw new IllegalArgumentException("Type " + result.getClass() + " doesn't support");
            }
        } else {
            throw new IllegalArgumentException("Type " + result.getClass() + " doesn't support");
        }
        // status(int) sets the code and status(String) the message; both are needed.
        return responseBuilder.status(PandoletConstants.RESPONSE_SUCCESS_CODE).status(PandoletConstants.RESPONSE_SUCCESS).build();
    }

    private ResponseBuilder createResponseBuilder() {
        // Requires init to have run, since context is only set there.
        return context.getService(PandoletService.class).createResponseBuilder();
    }

}
