/*
 * A doubly linked node that wraps a Stage and drives the whole chain by recursion. stepIn runs its
 * own stage, logs the time taken, then calls the next node's stepIn, and the last node turns
 * around by calling its own stepOut. stepOut runs the stage's stepOut and recurses to the previous
 * node, so for stages A, B and C the calls are A.in, B.in, C.in, C.out, B.out, A.out. An exception
 * from any stage propagates straight up and stops the walk, so no later stepIn or stepOut runs.
 * Stack depth grows with the chain length.
 */
package com.taobao.pandora.service.pipeline;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;

public class StageNode implements Stage {

    private static final Logger logger = LoggerInit.getLogger();

    private Stage      target;
    private StageNode  preNode;
    private StageNode  nextNode;
    /**
     * 执行阶段
     */
    private String     phase;
    /**
     * 执行动作的名字
     */
    private String     name;

    public StageNode() {
    }

    public StageNode(Stage target, String phase, String name) {
        this.target = target;
        this.phase = phase;
        this.name = name;
    }

    @Override
    public void stepIn(PipelineContext context) throws PandoraException {
        // Timing covers only this node's own stage and is logged before moving on, so later stages
        // do not inflate it.
        long now = System.currentTimeMillis();
        this.target.stepIn(context);
        logger.info("Stage", "{} takes {} ms.", new Object[]{this.target.getClass().getSimpleName(),
            Long.valueOf(System.currentTimeMillis() - now)});
        if (this.nextNode != null) {
            this.nextNode.stepIn(context);
        } else {
            // Only the tail node starts the backward pass.
            this.stepOut(context);
        }
    }

    @Override
    public void stepOut(PipelineContext context) throws PandoraException {
        this.target.stepOut(context);
        if (this.preNode != null) {
            this.preNode.stepOut(context);
        }
    }

    /**
     * Also points next's back-link at this node, so that stepOut can walk backward; passing null
     * ends the chain at this node.
     */
    public void addNextNode(StageNode next) {
        this.nextNode = next;
        if (next != null) {
            next.preNode = this;
        }
    }

    public Stage getTarget() {
        return target;
    }

    public void setTarget(Stage target) {
        this.target = target;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StageNode getPreNode() {
        return preNode;
    }

    public StageNode getNextNode() {
        return nextNode;
    }

    /**
     * Gives the phase followed by the name, for example "[2/5] load".
     */
    @Override
    public String toString() {
        return this.phase + " " + this.name;
    }
}
