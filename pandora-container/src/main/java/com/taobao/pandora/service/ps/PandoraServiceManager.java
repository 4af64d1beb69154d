/*
 * Keeps the plugin services of modules that are being deployed and drives their life cycle.
 * registerPandoraService looks a module up through the deploy service, wraps it and initializes
 * the wrapper before queuing it. startPandoraService later starts every queued wrapper on its own
 * daemon thread and blocks until all of them have returned. stop stops them the same way but does
 * not wait. The deploy service and the context must be set through the setters before registering,
 * and the same context is handed to every init, start and stop call.
 */
package com.taobao.pandora.service.ps;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.deploy.DeployService;
import com.taobao.pandora.common.ErrorCode;
import com.taobao.pandora.common.LoggerInit;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.common.exception.PandoraRuntimeException;
import com.taobao.pandora.domain.PluginModule;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.annotation.PreDestroy;

/**
 * 插件PandoraService的管理类
 */
public class PandoraServiceManager {

    private static final Logger log = LoggerInit.getLogger();
    /**
     * 被管理的PandoraService包装列表
     */
    private Queue<PandoraServiceWrapper> modulePandoraServiceList = new ConcurrentLinkedQueue<PandoraServiceWrapper>();
    private DeployService deployService;
    private Context context;

    /**
     * 注册PandoraService
     */
    public void registerPandoraService(String name) throws PandoraException {

        // An unknown name gives null, in which case nothing is registered and no error is raised.
        PluginModule module = (PluginModule) deployService.findModule(name);
        // 只注册正在部署的模块服务
        if (module != null && module.getModuleState() == ModuleState.DEPLOYING) {
            PandoraServiceWrapper wrapper = new PandoraServiceWrapper(module);
            try {
                wrapper.init(context);
                // Added only after init succeeds, so a module whose init fails is never started or
                // stopped here.
                modulePandoraServiceList.add(wrapper);
            } catch (Throwable ex) {
                String msg = "init module " + name + "'s service got exception.";
                log.error("PandoraServiceManager", ErrorCode.INIT_PANDORA_SERVICE_ERROR.getCode(), msg, ex);
                // The failure is logged and rethrown as a checked exception so the deployment that
                // called this sees it.
                throw new PandoraException(msg, ex);
            }
        }
    }

    /**
     * 启动PandoraService
     */
    public void startPandoraService() {

        // Sized from the queue at this moment; each worker counts down in its finally block, so
        // await returns even when a start fails.
        final CountDownLatch latch = new CountDownLatch(modulePandoraServiceList.size());
        for (final PandoraServiceWrapper wrapper : modulePandoraServiceList) {

            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        wrapper.start(context);
                    } catch (Throwable ex) {
                        String msg = "start module " + wrapper.getName() + "'s service got exception.";
                        log.error("PandoraServiceManager", ErrorCode.START_PANDORA_SERVICE_ERROR.getCode(), msg, ex);
                        // This exception ends only the worker thread and does not reach the caller
                        // of startPandoraService, which just sees the latch reach zero.
                        throw new PandoraRuntimeException(ex);
                    } finally {
                        latch.countDown();
                    }
                }
            }, "PandoraServiceManager-start-" + wrapper.getModule().getName());
            //持有单独的线程，部分插件并发启动
            thread.setDaemon(true);
            thread.start();
        }

        try {
            // Blocks the caller until every wrapper's start has returned or failed; an interrupt
            // ends the wait early and is not passed on.
            latch.await();
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * 停止PandoraService
     */
    @PreDestroy
    public void stop() {

        // Each stop runs on its own daemon thread and the method returns at once, so stops may
        // still be running when it returns.
        for (final PandoraServiceWrapper wrapper : modulePandoraServiceList) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        wrapper.stop(context);
                    } catch (Throwable ex) {
                        String msg = "stop module " + wrapper.getName() + "'s service got exception.";
                        // Failures are only logged, so one service failing to stop does not affect
                        // the others.
                        log.error("PandoraServiceManager", ErrorCode.STOP_PANDORA_SERVICE_ERROR.getCode(), msg, ex);
                    }
                }
            }, "PandoraServiceManager-stop-" + wrapper.getModule().getName());
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void setDeployService(DeployService deployService) {

        this.deployService = deployService;
    }

    public void setContext(Context context) {

        this.context = context;
    }

}
