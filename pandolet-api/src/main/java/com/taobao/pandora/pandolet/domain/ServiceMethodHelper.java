/*
 * Reflection helpers behind PandoletSupport. They scan a class's own declared methods for an
 * annotation, choose which service method answers a request, and turn request parameters into an
 * argument array for Method.invoke. The finders in methodFinders are tried in order: first by
 * callee name, then by matching request parameter names against each method's @Parameter names;
 * the last one always gives null. Both the finders and mapRequestToMethod read the method-to-names
 * map built by findServiceMethods through PandoletSupport.getServiceMethodInfos, so a method's
 * names array lines up with its formal parameters by index.
 */
package com.taobao.pandora.pandolet.domain;

import com.taobao.pandora.pandolet.annotation.Parameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * a helper for find method and map http parameter to java method parameter
 */
final class ServiceMethodHelper {

    /** MethodFinders type */
    private final static MethodFinder[] methodFinders = new MethodFinder[] {
                                                                                new NameMethodFinder(),
                                                                                new TypeMethodFinder(),
                                                                                new DefaultMethodFinder() };

    /**
     * 通过{@link PandoletRequest request}查找合适的执行{@link Method方法}
     * 
     * @param pandolet pandolet实现(子类)
     * @param request 参数
     * @return 方法
     */
    static Method findServiceMethod(PandoletSupport pandolet, PandoletRequest request) {
        // Order matters: a non-blank callee that names a service method wins even when the request
        // parameters would also fit another method.
        for (MethodFinder mf : methodFinders) {
            Method method = mf.findMethod(pandolet, request);
            if (null != method) {
                return method;
            }
        }

        return null;
    }

    /**
     * 返回指定class上包含给定注解annotationClass的所有方法信息:
     * 
     * @param pandoletClass pandolet类
     * @param annotationClass 方法注解类
     * @return method-String[] 信息
     */
    static Map<Method, String[]> findServiceMethods(Class pandoletClass, Class annotationClass) {
        // Starts as the shared immutable empty map and is replaced by a HashMap on the first
        // match. A class with no annotated methods therefore gets back an empty map that cannot be
        // written to.
        Map<Method, String[]> serviceMethods = Collections.emptyMap();

        // 找出所有注解了@annotationClass的方法
        Method[] methods = pandoletClass.getDeclaredMethods();
        for (Method method : methods) {
            // Methods named init or destroy are skipped even when annotated, whatever their
            // parameters.
            if (!isLifecycleMethod(method) //
                    && method.isAnnotationPresent(annotationClass)) {
                if (serviceMethods.isEmpty()) {
                    serviceMethods = new HashMap<Method, String[]>();
                }

                // 找出所有被@Parameter注解的参数
                String[] requestNames = findRequestNames(method);
                // requestNames has one slot per formal parameter, with null where the parameter
                // has no @Parameter.
                serviceMethods.put(method, requestNames);
            }
        }
        return serviceMethods;
    }

    /**
     * 返回指定class上包含给定注解annotationClass的所有方法信息:
     * 
     * @param pandoletClass pandolet类
     * @param annotationClass 方法注解类
     * @return method-Annotation 信息
     */
    static Map<Method, Annotation> findAnnotatedMethods(Class pandoletClass, Class annotationClass) {
        Map<Method, Annotation> serviceMethods = Collections.emptyMap();

        // 找出所有注解了@annotationClass的方法
        Method[] methods = pandoletClass.getDeclaredMethods();
        for (Method method : methods) {
            if (!isLifecycleMethod(method) //
                    && method.isAnnotationPresent(annotationClass)) {
                if (serviceMethods.isEmpty()) {
                    serviceMethods = new HashMap<Method, Annotation>();
                }
                // The annotation instance is kept so callers can read its attributes, such as the
                // metric name.
                serviceMethods.put(method, method.getAnnotation(annotationClass));
            }
        }
        return serviceMethods;
    }

    /**
     * 返回指定class上包含给定注解annotationClass的第一个方法
     * 
     * @param pandoletClass pandolet类
     * @param annotationClass 方法注解类
     * @return method 信息
     */
    static Method findAnnotatedMethod(Class pandoletClass, Class annotationClass) {
        // 找出第一个注解了@annotationClass的方法
        Method[] methods = pandoletClass.getDeclaredMethods();
        for (Method method : methods) {
            if (!isLifecycleMethod(method) //
                    && method.isAnnotationPresent(annotationClass)) {
                // getDeclaredMethods returns methods in no particular order, so with several
                // matches the pick does not follow source order.
                return method;
            }
        }
        return null;
    }

    /**
     * 将{@link PandoletRequest request}参数mapping到{@link Method method}上<br/>
     * 会保证输出数组和方法形参顺序一致
     * 
     * @param pandolet pandolet类
     * @param request 请求参数
     * @param method 被执行的方法.
     * @return 方法参数列表
     */
    static Object[] mapRequestToMethod(PandoletSupport pandolet, PandoletRequest request,
                                       Method method) {
        Map<Method, String[]> serviceMethods = pandolet.getServiceMethodInfos();
        // method must come from this pandolet's service map. names.length equals the method's
        // parameter count, so indexes into types stay in range.
        String[] names = serviceMethods.get(method);
        Class[] types = method.getParameterTypes();
        Object[] methodParameters = new Object[names.length];

        for (int i = 0; i < names.length; i++) {
            // 1.当名字不空的时候
            if (!isBlank(names[i])) {
                String paramName = names[i];
                Class paramType = types[i];

                Object parameter = request.getRequestParameter(paramName);
                if (parameter != null) {
                    // 换成与方法类型相应的参数类型
                    methodParameters[i] = convertParamType(parameter, paramType);
                }
            }

            // 2.判断这个参数是否是Request类型
            if (PandoletRequest.class.isAssignableFrom(types[i])) {
                methodParameters[i] = request;
            }
        }

        return methodParameters;
    }

    static Object convertParamType(Object value, Class type) {
        // Only string values are converted; any other object is passed through as is. For example
        // "42" with int.class gives Integer 42, and "yes" with boolean.class gives false, since
        // parseBoolean accepts only "true" ignoring case. Numeric parse failures throw
        // NumberFormatException.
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
                // Keeps only the first character, so "abc" gives 'a'; an empty string throws
                // StringIndexOutOfBoundsException.
                return strValue.charAt(0);
            }
        }
        // Also reached for a string whose target type is none of the listed ones.
        return value;
    }

    // 是否是 生命周期方法
    private static boolean isLifecycleMethod(Method method) {
        return method.getName().equals("init") || method.getName().equals("destroy");
    }

    /**
     * 找出被{@link Parameter @Parameter}注解的参数名
     * 
     * @param serviceMethod 带有{@link Parameter @Parameter}参数的method.
     * @return parameter.name
     */
    private static String[] findRequestNames(Method serviceMethod) {
        Annotation[][] parameterAnnotations = serviceMethod.getParameterAnnotations();
        String[] requestNames = new String[parameterAnnotations.length];

        // The first @Parameter on each parameter supplies its name; other annotations are ignored.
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

    // 字符串判断
    private static boolean isBlank(String str) {
        // Whitespace-only names count as blank, the same as null.
        if (str == null || str.trim().length() == 0) {
            return true;
        }

        return false;
    }

    // ------------------ Internal class --------------------//

    /**
     * find a method of the pandolet that can serve a request
     */
    private static interface MethodFinder {

        /**
         * 查找一个合适的执行方法, 如果查找不到返回null.
         * 
         * @param pandoletWrapper pandolet包装类.
         * @param request http请求方法
         * @return 合适的执行方法或者null.
         */
        Method findMethod(PandoletSupport pandoletWrapper, PandoletRequest request);
    }

    /**
     * 根据请求的方法名来进行匹配
     */
    private static class NameMethodFinder implements MethodFinder {

        public Method findMethod(PandoletSupport pandolet, PandoletRequest request) {
            String methodName = request.getCallee();
            // A missing or blank callee defers to the next finder.
            if (null == methodName || methodName.trim().length() == 0) {
                return null;
            } else {
                Map<Method, String[]> serviceMethods = pandolet.getServiceMethodInfos();

                for (Map.Entry<Method, String[]> entry : serviceMethods.entrySet()) {
                    // Matches by name only; with overloaded service methods, the result is
                    // whichever the map yields first.
                    if (entry.getKey().getName().equals(methodName)) {
                        return entry.getKey();
                    }
                }

                return null;
            }
        }
    }

    /**
     * 根据请求参数的名字来进行匹配
     */
    private static class TypeMethodFinder implements MethodFinder {

        public Method findMethod(PandoletSupport pandoletWrapper, PandoletRequest request) {
            // 1. 遍历每一个methods
            Map<Method, String[]> serviceMethods = pandoletWrapper.getServiceMethodInfos();
            for (Map.Entry<Method, String[]> entry : serviceMethods.entrySet()) {
                List<String> methodParameters = Arrays.asList(entry.getValue());
                boolean matched = true;

                Iterator<String> parameterNames = request.getRequestParameterNames();
                // A request without parameters never matches here; otherwise the loop below would
                // leave matched true and every method would match.
                if (!parameterNames.hasNext()) {
                    // 请求没有参数, 不匹配
                    matched = false;
                }

                // 2. 遍历每一个请求参数, 看方法中是否存在相应的参数.
                while (parameterNames.hasNext()) {
                    String requestParameter = parameterNames.next();
                    // Each request parameter name must be a @Parameter name of the method, but the
                    // method may declare more names than the request sends. For example, a request
                    // with id and size matches names [id, size, mode] but not [id].
                    if (!methodParameters.contains(requestParameter)) {
                        matched = false;
                        break;
                    }
                }
                // hasNext can be true here only after a break, which has already cleared matched.
                if (matched && !parameterNames.hasNext()) {
                    return entry.getKey();
                }
            }

            return null;
        }
    }

    /**
     * 默认的查找方法
     */
    private static class DefaultMethodFinder implements MethodFinder {

        public Method findMethod(PandoletSupport pandolet, PandoletRequest request) {
            // Always null, so a request that neither earlier finder accepts ends as a not-found
            // response in PandoletSupport.execute.
            return null;
        }

    }

}
