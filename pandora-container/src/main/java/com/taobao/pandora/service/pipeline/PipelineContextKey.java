/*
 * Names the slots that stages use to share data through a PipelineContext.
 */
package com.taobao.pandora.service.pipeline;

public enum PipelineContextKey {
    PANDORA_CONTAINER_ARCHIVE, PLUGIN_URLS, PLUGIN_ARCHIVES_MAP
}
