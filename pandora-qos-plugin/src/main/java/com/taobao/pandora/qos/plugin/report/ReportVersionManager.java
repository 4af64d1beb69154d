/*
 * Runs the periodic version report. start prints the startup banner to the log and to standard
 * output, then schedules a job on a single-thread scheduler that builds a ReportMessage from
 * ServerInfo and the deployed modules and hands it to PandoraWebReporter. stop shuts the scheduler
 * down; because it is a static field created once, start cannot schedule again after stop.
 */
package com.taobao.pandora.qos.plugin.report;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.qos.common.DaemonThreadFactory;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.plugin.common.ContextHolder;
import com.taobao.pandora.qos.plugin.common.ServerInfo;
import com.taobao.pandora.qos.plugin.common.Welcome;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * report version main
 */
public class ReportVersionManager {

    private static final Logger log = LoggerInit.getLogger();
    private static ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor(new DaemonThreadFactory("pandora-qos-reporter"));

    public static final void start() {

        String welcomeLog = Welcome.startupConsoleWelcome();
        log.info(welcomeLog);
        System.out.println(welcomeLog);

        log.info("init report version job threadpool.");
        
        // report the version data at once, then every 6 hours
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                ReportMessage message = new ReportMessage();
                message.setAppName(ServerInfo.getProjectName());
                message.setLocalHost(ServerInfo.getLocalHost());
                message.setQosPort(ServerInfo.getQosPort());
                message.setHostType(ServerInfo.getHostType());
                message.setSar(ServerInfo.getSarVersion());
                message.setPandora(ServerInfo.getPandoraVersion());
                // A fresh map on each run picks up modules deployed or removed since the last
                // report.
                Map<String,String> plugins = new HashMap<String,String>();
                message.setPlugins(plugins);
                if (ContextHolder.context.getModules() != null) {
                    for(Module module:ContextHolder.context.getModules()) {
                    	if(module.getModuleState()==ModuleState.DEPLOYED) {
                            plugins.put(module.getName(), module.getVersion());	
                    	}
                    }
                }
                // Catching Throwable matters because a scheduled executor never runs a task again
                // once it throws.
                try {
                  PandoraWebReporter.report(message);
                } catch (Throwable t) {
                    //ignore
                }
            }
        }, 0, 6, TimeUnit.HOURS);
    }

    /**
     * Later periodic runs are cancelled, and a run already in progress is not interrupted.
     */
    public static final void stop() {
        log.info("stop report version job threadpool.");
        scheduledExecutorService.shutdown();
    }
}
