package com.taobao.pandora.pandolet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Pandolet对外提供服务的方法注解. 示例：<br/>
 * 
 * <h1>Usage</h1> <abbr title="示例片段">示例1：</abbr>
 * 
 * <pre>
 * &#064;Service(description = "This is the description", returnValue = "This return value.", throwException = "")
 * public void run() {
 *     //TODO: implement your code here
 * }
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Service {

    /**
     * 服务描述.
     * 
     * 此处用于填写服务的描述及作用。
     * 可不提供
     * 
     * @return 服务描述
     */
    String description() default "";

    /**
     * 描述服务方法的返回值.
     * 
     * 需要描述返回值的类型。
     * 可不提供
     * 
     * @return 服务返回值描述
     */
    String returnValue() default "";

    /**
     * 描述服务方法可能抛出的异常.
     * 
     * 如果该服务方法可能会抛出异常，需要在该处提供。 可不提供
     * 
     * @return 服务方法可能抛出的异常信息描述
     */
    String throwException() default "";
}
