/*
 * Carries values between pipeline stages, keyed by PipelineContextKey. A put with a null key is
 * ignored and a get with a null key returns null, while null values are stored.
 */
package com.taobao.pandora.service.pipeline;

import java.util.LinkedHashMap;
import java.util.Map;

public class PipelineContext {

    private final Map<PipelineContextKey, Object> store = new LinkedHashMap<PipelineContextKey, Object>();

    public void put(PipelineContextKey key, Object value) {
        if (key == null) {
            return;
        }
        this.store.put(key, value);
    }

    public Object get(PipelineContextKey key) {
        if (key != null) {
            return this.store.get(key);
        }
        return null;
    }
}
