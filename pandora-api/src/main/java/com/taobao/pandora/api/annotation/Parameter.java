package com.taobao.pandora.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注pandolet服务方法中参数的信息，如参数名称，可选值信息等等
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Documented
public @interface Parameter {

    /**
     * 参数名称，由于java编译去掉了参数名称等信息，这边需要明确标定
     * 
     * @return
     */
    String name();
    
    /**
     * 参数的描述说明信息
     * 
     * @return
     */
    String description() default "";

}
