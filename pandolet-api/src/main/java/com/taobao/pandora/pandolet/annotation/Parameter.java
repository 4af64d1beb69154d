package com.taobao.pandora.pandolet.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法参数注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Documented
public @interface Parameter {

    /**
     * 参数名
     * 
     * @return 参数名
     */
    String name();

    /**
     * 参数作用描述
     * 
     * @return 参数描述
     */
    String description() default "";
}
