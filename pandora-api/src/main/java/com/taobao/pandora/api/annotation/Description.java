/*
 * Marks a command method with the text HelpPrintUtils shows in its description column.
 */
package com.taobao.pandora.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets getAnnotation read it while help is built.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Description {
	
	String value();

}
