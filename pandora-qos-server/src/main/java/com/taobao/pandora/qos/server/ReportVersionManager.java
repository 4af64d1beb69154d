/*
 * Reports this process's identity and the versions of its deployed plugins on a recurring
 * schedule. init schedules one task on a single-thread executor; it runs at once and then six
 * hours after each run ends. Each run fills a ReportMessage from ServerInfo and from the modules
 * of ContextHolder.context in state DEPLOYED, then passes it to PandoraWebReporter.report. stop
 * shuts the executor down, so no further runs start.
 */
package com.taobao.pandora.qos.server;

import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.qos.common.ContextHolder;
import com.taobao.pandora.qos.common.DaemonThreadFactory;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.domain.ReportMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReportVersionManager {
    /**
     * Created at class load and shared by init and stop; with one thread, runs never overlap.
     */
    private static ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor(new DaemonThreadFactory("pandora-qos-reporter"));

    public final static void init(){
        LoggerInit.getLogger().info("init report version job threadpool.");
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                ReportMessage message=new ReportMessage();
                message.setAppName(ServerInfo.getProjectName());
                message.setLocalHost(ServerInfo.getLocalHost());
                message.setQosPort(ServerInfo.getQosPort());
                message.setHostType(ServerInfo.getHostType());
                message.setSar(ServerInfo.getSarVersion());
                message.setPandora(ServerInfo.getPandoraVersion());
                Map<String,String> plugins=new HashMap<String,String>();
                // With no module list the report carries an empty plugin map; if two deployed
                // modules share a name, the one seen last sets the version.
                if(ContextHolder.context.getModules()!=null){
                    for(Module module:ContextHolder.context.getModules()){
                        if(module.getModuleState()==ModuleState.DEPLOYED){
                            plugins.put(module.getName(),module.getVersion());
                        }
                    }
                }
                message.setPlugins(plugins);
                // Catching Throwable keeps the schedule alive, since under scheduleWithFixedDelay
                // an exception escaping run cancels every later run.
                try{
                    //ignore report exception 
                    PandoraWebReporter.report(message);
                }catch(Throwable t){
                    //ignore
                }
            }
        }, 0, 6, TimeUnit.HOURS);
    }
    
    public final static void stop(){
        LoggerInit.getLogger().info("stop report version job threadpool.");
        // shutdown does not interrupt a report already running, and pending delayed runs are
        // dropped.
        scheduledExecutorService.shutdown();
    }
}
