/*
 * One step of the pipeline; a StageNode calls both methods of its stage during each run.
 */
package com.taobao.pandora.service.pipeline;

import com.taobao.pandora.common.exception.PandoraException;

public interface Stage {

    /**
     * 执行时以链式顺序执行
     */
    void stepIn(PipelineContext context) throws PandoraException;

    /**
     * 回溯时按照stepIn的反向顺序执行
     */
    void stepOut(PipelineContext context) throws PandoraException;
}
