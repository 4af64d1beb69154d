/*
 * Runs the QOS service lifecycle. init sets up logging, stores the context in a static holder and
 * records which modules declare command providers. start launches the QOS server and then version
 * reporting, and stop shuts both down. init must run first, since providers are later created
 * through the stored context.
 */
package com.taobao.pandora.qos;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.qos.command.CommandProviderManager;
import com.taobao.pandora.qos.common.ContextHolder;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.server.QOSServer;
import com.taobao.pandora.qos.server.ReportVersionManager;

import java.net.BindException;

/**
 * QOSService 内部模块。
 */
public class QOSServiceImpl extends QOSService {

    @Override
    public void init(Context sc) throws PandoraException {
        LoggerInit.initLogger(System.getProperty("pandora.qos.log.level", "INFO"));

        // Set before the provider scan because lazy provider creation later reads
        // ContextHolder.context.
        ContextHolder.context = sc;
        CommandProviderManager.init(sc.getModules());
    }

    @Override
    public void start(Context sc) throws PandoraException {
        // Failures are logged and swallowed, so the lifecycle carries on; if the server fails to
        // start, ReportVersionManager.init is skipped.
        try {
            QOSServer.getInstance().start();

            LoggerInit.getLogger().info("QOS Service Started!");

            ReportVersionManager.init();
        } catch (Exception ex) {
            LoggerInit.getLogger().warn("Error when start qos server, error: ", new Object[]{ex});
            // A port-bind failure is recognized only when the BindException is the direct cause of
            // the caught exception.
            if (ex.getCause() instanceof BindException) {
                LoggerInit.getLogger()
                        .error("PANDORA-0001", "Canot start pandora qos due to qos port bind exception");
            }
        }

    }

    @Override
    public void stop(Context sc) throws PandoraException {
        QOSServer.getInstance().stop();

        ReportVersionManager.stop();

        LoggerInit.getLogger().info("QOS Service Stopped!");
    }
}
