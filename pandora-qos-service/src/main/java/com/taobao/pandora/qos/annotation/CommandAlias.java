/*
 * Retained at runtime on methods, so a command method's alias names can be read through
 * reflection.
 */
package com.taobao.pandora.qos.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 命令方法的别名，每个别名也可作为命令名调用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandAlias {

    String[] value();
}
