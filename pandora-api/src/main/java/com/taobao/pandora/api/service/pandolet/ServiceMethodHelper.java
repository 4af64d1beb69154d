/*
 * Picks which @Service method of a pandolet handles a request and builds the argument array for
 * invoking it. findServiceMethods maps each annotated method to the @Parameter names of its
 * arguments by position; the finders and mapRequestToMethod read that map back through
 * getServiceMethodInfos, so a method given to mapRequestToMethod must be one of its keys. Finders
 * run in a fixed order: callee name, then parameter names, then one that throws.
 */
package com.taobao.pandora.api.service.pandolet;

import com.taobao.pandora.api.annotation.Parameter;
import com.taobao.pandora.api.annotation.Service;
import com.taobao.pandora.common.exception.PandoraException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ServiceMethodHelper {

    /**
     * Order sets precedence, and the last entry throws, so a lookup never ends without a method.
     */
    private static final MethodFinder[] methodFinders;

    static {
        methodFinders = new MethodFinder[3];
        methodFinders[0] = new NameMethodFinder();
        methodFinders[1] = new TypeMethodFinder();
        methodFinders[2] = new DefaultMethodFinder();
    }

    /**
     * Returns the first non-null result; for callee "query", the method named query wins before
     * parameter names are checked.
     */
    static Method findServiceMethod(PandoletSupport pandolet, PandoletRequest request) throws PandoraException {
        for (MethodFinder methodFinder : methodFinders) {
            Method method = methodFinder.findMethod(pandolet, request);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /**
     * getDeclaredMethods leaves out inherited methods, and methods named init or destroy are
     * skipped even if annotated. An empty result is the immutable empty map, so callers must not
     * add to it.
     */
    static Map<Method, String[]> findServiceMethods(Class pandoletClass) {
        Map<Method, String[]> serviceMethods = Collections.emptyMap();

        Method[] methods = pandoletClass.getDeclaredMethods();
        for (Method method : methods) {
            if (!isLifecycleMethod(method) && method.isAnnotationPresent(Service.class)) {
                if (serviceMethods.isEmpty()) {
                    serviceMethods = new HashMap<Method, String[]>();
                }

                // Entry i names parameter i, with null where no @Parameter is present.
                String[] requestNames = findRequestNames(method);
                serviceMethods.put(method, requestNames);
            }
        }
        return serviceMethods;
    }

    static Object[] mapRequestToMethod(PandoletSupport pandolet, PandoletRequest request, Method method) {
        Map<Method, String[]> serviceMethods = pandolet.getServiceMethodInfos();
        String[] names = serviceMethods.get(method);
        Class[] types = method.getParameterTypes();

        // Build argument list for method invoke
        Object[] methodParameters = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            if (!isBlank(names[i])) {
                String paramName = names[i];
                Class paramType = types[i];
                Object parameter = request.getRequestParameter(paramName);
                if (parameter != null) methodParameters[i] = convertParamType(parameter, paramType);
            }
            // Runs after the name lookup, so a PandoletRequest-typed parameter always gets the
            // request itself.
            if (PandoletRequest.class.isAssignableFrom(types[i])) methodParameters[i] = request;
        }
        return methodParameters;
    }

    /**
     * Only String values are converted; anything else is returned unchanged. Bad numeric text
     * throws NumberFormatException, parseBoolean gives true only for "true" in any case, and a
     * char takes the first character, so an empty string throws.
     */
    static Object convertParamType(Object value, Class type) {
        if (value instanceof String) {
            String strValue = (String) value;
            if (type == String.class) {
                return value;
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.parseBoolean(strValue);
            } else if (type == byte.class || type == Byte.class) {
                return Byte.parseByte(strValue);
            } else if (type == short.class || type == Short.class) {
                return Short.parseShort(strValue);
            } else if (type == int.class || type == Integer.class) {
                return Integer.parseInt(strValue);
            } else if (type == long.class || type == Long.class) {
                return Long.parseLong(strValue);
            } else if (type == float.class || type == Float.class) {
                return Float.parseFloat(strValue);
            } else if (type == double.class || type == Double.class) {
                return Double.parseDouble(strValue);
            } else if (type == char.class || type == Character.class) {
                return strValue.charAt(0);
            }
        }
        return value;
    }

    private static boolean isLifecycleMethod(Method method) {
        return method.getName().equals("init") || method.getName().equals("destroy");
    }

    private static String[] findRequestNames(Method serviceMethod) {
        Annotation[][] parameterAnnotations = serviceMethod.getParameterAnnotations();
        String[] requestNames = new String[parameterAnnotations.length];
        for (int i = 0; i < parameterAnnotations.length; i++) {
            Annotation[] eachParameterAnnotations = parameterAnnotations[i];
            for (Annotation annotation : eachParameterAnnotations) {
                if (annotation instanceof Parameter) {
                    Parameter parameter = (Parameter) annotation;
                    requestNames[i] = parameter.name();
                    break;
                }
            }
        }
        return requestNames;
    }

    /**
     * Blank names are treated as unnamed and skipped when mapping.
     */
    private static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Returns a method to stop the search, null to defer to the next finder, or throws.
     */
    private interface MethodFinder {

        public Method findMethod(PandoletSupport pandolet, PandoletRequest request) throws PandoraException;

    }

    /**
     * 根据调用名称在pandolet中查找对应的service方法
     * 
     */
    private static class NameMethodFinder implements MethodFinder {

        /**
         * A blank callee returns null so parameter matching runs next; among overloads sharing the
         * name, map order decides.
         */
        @Override
        public Method findMethod(PandoletSupport pandolet, PandoletRequest request) {
            String methodName = request.getCallee();
            if (methodName == null || methodName.trim().length() == 0) {
                return null;
            }
            Map<Method, String[]> serviceMethods = pandolet.getServiceMethodInfos();
            for (Method method : serviceMethods.keySet()) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
            return null;
        }

    }

    /**
     * 根据请求参数名称匹配在pandolet中查找对应的service方法
     * 
     */
    private static class TypeMethodFinder implements MethodFinder {

        /**
         * Matches when every request parameter name is among the method's names, with extras
         * allowed: names [id, type] match {id} but not {id, x}. The first match in map order wins.
         */
        @Override
        public Method findMethod(PandoletSupport pandoletWrapper, PandoletRequest request) {
            Map<Method, String[]> serviceMethods = pandoletWrapper.getServiceMethodInfos();
            for (Method method : serviceMethods.keySet()) {
                List<String> methodParameters = Arrays.asList(serviceMethods.get(method));

                boolean matched = true;
                Iterator<String> parameterNames = request.getRequestParameterNames();
                // An empty request matches nothing and falls through to the throwing finder.
                if (!parameterNames.hasNext()) matched = false;

                while (parameterNames.hasNext()) {
                    String requestParameter = parameterNames.next();
                    if (!methodParameters.contains(requestParameter)) {
                        matched = false;
                        break;
                    }
                }
                if (matched && !parameterNames.hasNext()) {
                    return method;
                }
            }
            return null;
        }

    }

    /**
     * 默认methodfinder，如果调用到这个finder,则抛出不能找到的异常信息
     * 
     */
    private static class DefaultMethodFinder implements MethodFinder {

        /**
         * Ends an unresolved lookup with an exception instead of a null method.
         */
        @Override
        public Method findMethod(PandoletSupport pandolet, PandoletRequest request) throws PandoraException {
            throw new PandoraException("could not find appropriated service method to execute.");
        }

    }

}
