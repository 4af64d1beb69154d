/*
 * Member-less marker annotation; without @Retention it cannot be read by reflection at runtime.
 */
package com.taobao.pandora.security.annotation;

public @interface Security {

}
