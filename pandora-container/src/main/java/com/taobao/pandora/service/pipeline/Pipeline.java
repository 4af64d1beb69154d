/*
 * Builds a chain of stages from the pipeline.properties resource on this class's loader and runs
 * it. init reads each entry as a stage name mapped to a class name, registers that class in the
 * IoC container under the name, fetches the component back, and links it as the next StageNode.
 * Stages therefore run in the order LinkedProperties enumerates its keys. execute hands a
 * PipelineContext to the head node, which steps in through every stage and back out in reverse.
 * Both methods run with this class's loader as the thread context loader.
 */
package com.taobao.pandora.service.pipeline;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.common.ContextLoaderUtils;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.IOUtils;
import com.taobao.pandora.common.LinkedProperties;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.service.IocContainerHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.annotation.PostConstruct;

public class Pipeline {

    private static final Logger log = LoggerInit.getLogger();

    private StageNode headNode = null;

    @PostConstruct
    public void init() {
        LinkedProperties props = new LinkedProperties();
        ClassLoader pandoraClassLoader = Pipeline.class.getClassLoader();
        InputStream in = pandoraClassLoader.getResourceAsStream("pipeline.properties");
        try {
            props.load(in);
        } catch (IOException e) {
            // Any read failure aborts init outright, before any stage is registered.
            throw new RuntimeException(e);
        } finally {
            IOUtils.ensureClose(in);
        }
        ClassLoader oldClassLoader = ContextLoaderUtils.pushContextClassLoader(pandoraClassLoader);
        try {
            // Used for the phase label, counting from 1; the third of five stages is labelled
            // "[3/5]".
            int i = 1;
            int size = props.size();
            Enumeration enumeration = props.keys();
            StageNode tailNode = null;
            while (enumeration.hasMoreElements()) {
                String name = ((String) enumeration.nextElement()).trim();
                String stageClassName = props.getProperty(name).trim();
                try {
                    // The class is registered and then fetched back, so the container, not this
                    // code, creates the stage instance.
                    IocContainerHolder.getContainer().addComponent(name, pandoraClassLoader
                        .loadClass(stageClassName));

                    Stage stage = (Stage) IocContainerHolder.getContainer().getComponent(name);
                    StageNode currentNode = new StageNode(stage, "[" + i++ + "/" + size + "]", name);
                    // The first node becomes the head, and each later one is appended after the
                    // tail; addNextNode also sets the back-link that stepOut follows.
                    if (tailNode == null) {
                        this.headNode = currentNode;
                    } else {
                        tailNode.addNextNode(currentNode);
                    }
                    tailNode = currentNode;
                } catch (Exception e) {
                    throw new RuntimeException("init stage got error, stage name: " + name, e);
                }
            }
        } finally {
            ContextLoaderUtils.popContextClassLoader(oldClassLoader);
        }
    }

    public void execute(PipelineContext context) {
        ClassLoader pandoraClassLoader = Pipeline.class.getClassLoader();
        ClassLoader oldClassLoader = ContextLoaderUtils.pushContextClassLoader(pandoraClassLoader);
        try {
            log.info("Pipeline", "process begin.");
            // An empty properties file leaves headNode null, so the run only logs its begin and
            // end.
            if (headNode != null) {
                headNode.stepIn(context);
            }
            log.info("Pipeline", "process end.");
        } catch (PandoraException e) {
            log.error("Pipeline", ErrorCode.EXECUTE_PIPELINE_STAGE_ERROR.getCode(), "process got exception.", e);
            throw new RuntimeException(e);
        } finally {
            ContextLoaderUtils.popContextClassLoader(oldClassLoader);
        }

    }

    StageNode getHeadNode() {
        return this.headNode;
    }

    void setHeadNode(StageNode headNode) {
        this.headNode = headNode;
    }
}
