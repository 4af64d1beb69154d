/*
 * Thin helpers over the platform MBean server: build an ObjectName, test whether a name is
 * registered, read attributes and invoke one fixed operation. createObjectName and isRegisted turn
 * any failure into null or false. The attribute reads and the invocation wrap any exception in
 * IllegalArgumentException. The Class parameters only fix the generic return type; the casts are
 * unchecked, so a wrong type shows up only where the caller uses the result.
 */
package com.taobao.pandora.common;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * JMX 操作相关工具类
 */
public class JMXUtils {
    /**
     * 创建对象名称
     */
    public final static ObjectName createObjectName(final String pattern) {
        try {
            // An invalid pattern returns null instead of throwing.
            return new ObjectName(pattern);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取MBeanServer
     */
    public final static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * 是否注册JMX
     * 
     * @return 如果已经注册，则返回<code>true</code>，否则返回<code>false</code>。
     */
    public final static boolean isRegisted(final String pattern) {
        try {
            ObjectName objname = createObjectName(pattern);
            // Any exception, including one caused by a name that could not be built, gives false.
            return getMBeanServer().isRegistered(objname);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 获取JMX中动态的属性值
     */
    @SuppressWarnings("unchecked")
    public final static <Type> Type getAttribute(ObjectName objectName, Class<Type> clazz,
                                                 String attribute) {
        try {
            // clazz is not checked against the value; the cast is unchecked.
            return (Type) getMBeanServer().getAttribute(objectName, attribute);
        } catch (Exception ex) {
            throw new IllegalArgumentException("get attribute got exception.", ex);
        }
    }

    /**
     * 获取JMX中动态的属性值
     */
    @SuppressWarnings("unchecked")
    public final static <Type> List<Type> getListAttribute(ObjectName objectName,
                                                           Class<Type> clazz, String attribute) {
        try {
            // The list cast is unchecked, so its element type is not verified here.
            return (List<Type>) getMBeanServer().getAttribute(objectName, attribute);
        } catch (Exception ex) {
            throw new IllegalArgumentException("get list attribute got exception.", ex);
        }
    }

    /**
     * 通过MBeanServer执行方法返回Map类型的数据
     * 
     * @param objectName
     * @param keyClazz
     * @param valueClazz
     * @param param
     */
    @SuppressWarnings("unchecked")
    public final static <Key, Value> Map<Key, Value> invokeGetMapAttribute(ObjectName objectName,
                                                                           Class<Key> keyClazz,
                                                                           Class<Value> valueClazz,
                                                                           String param) {
        try {
            // Always invokes the operation getApplicationConfigInfo with one String argument; the
            // signature array must match that operation for the server to find it.
            return (Map<Key, Value>) getMBeanServer().invoke(objectName, "getApplicationConfigInfo",
                new Object[] { param }, new String[] { String.class.getName() });
        } catch (Exception ex) {
            throw new IllegalArgumentException("get list attribute got exception.", ex);
        }
    }
}
