package com.taobao.pandora.pandolet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法必须要有@Service注解
 * Pandolet的健康检查方法注解。该方法的返回值必须为boolean，且无方法参数. 示例：<br/>
 * <p/>
 * 
 * <h1>Usage</h1> <abbr title="示例片段">示例1：</abbr>
 * 
 * <pre>
 * &#064;Service(description = "This a health method, return a boolean value.")
 * &#064;Health
 * public boolean checkHealth() {
 *     boolean result = true;
 *     
 *     //TODO: implements checking health logic here
 *     
 *     return result;
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Health {
}
