/*
 * Holds one shared Context in a static volatile field, readable across threads.
 */
package com.taobao.pandora.qos.plugin.common;

import com.taobao.pandora.api.service.Context;

public class ContextHolder {
    public static volatile Context context;
}
