/*
 * Wires the QoS command subsystem into the Pandora service lifecycle. init sets the log level from
 * the pandora.qos.log.level system property (INFO when unset), stores the context in a static
 * holder and sets up module commands. start launches the singleton server with a telnet welcome
 * banner, starts version reporting, and publishes the command services to the facade and, when
 * present, the registry. stop halts reporting, then the server, and any exception from start or
 * stop comes back wrapped in PandoraException.
 */
package com.taobao.pandora.qos.plugin.service;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.PandoraService;
import com.taobao.pandora.api.service.registry.RegistryService;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.pandora.facade.RegisterCommandProvider;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.plugin.command.ModuleCommandInit;
import com.taobao.pandora.qos.plugin.common.ContextHolder;
import com.taobao.pandora.qos.plugin.common.Welcome;
import com.taobao.pandora.qos.plugin.report.ReportVersionManager;
import com.taobao.pandora.qos.server.Server;
import com.taobao.pandora.qos.service.CommandExecutor;
import com.taobao.pandora.qos.service.CommandManager;
import com.taobao.pandora.qos.service.ServiceFactory;

/**
 * QosService
 * 
 */
public class QosService implements PandoraService {

    /* (non-Javadoc)
     * @see com.taobao.pandora.api.service.PandoraService#init(com.taobao.pandora.api.service.Context)
     */
    @Override
    public void init(Context sc) throws PandoraException {
        LoggerInit.initLogger(System.getProperty("pandora.qos.log.level", "INFO"));
        // Static shared state: a later init call overwrites the stored context.
        ContextHolder.context = sc;
        ModuleCommandInit.init(sc.getModules());
    }

    /* (non-Javadoc)
     * @see com.taobao.pandora.api.service.PandoraService#start(com.taobao.pandora.api.service.Context)
     */
    @SuppressWarnings({ "unchecked" })
    @Override
    public void start(Context sc) throws PandoraException {
        try {
            Server server = Server.getInstance();
            server.setWelcome(Welcome.telnetWelcome());
            server.start();
            ReportVersionManager.start();
            RegisterCommandProvider.setCommandManager(ServiceFactory.getService(CommandManager.class));
            RegistryService registryService = sc.getService(RegistryService.class);
            // Without a registry, only the facade receives the CommandManager, and CommandExecutor
            // is not published at all.
            if (registryService != null) {
                registryService.registerServiceReference(CommandManager.class,
                    ServiceFactory.getService(CommandManager.class));

                registryService.registerServiceReference(CommandExecutor.class,
                    ServiceFactory.getService(CommandExecutor.class));
            }
        } catch (Exception ex) {
            // Steps that already succeeded, such as a running server, are not undone before
            // rethrowing.
            throw new PandoraException(ex);
        }
    }

    /* (non-Javadoc)
     * @see com.taobao.pandora.api.service.PandoraService#stop(com.taobao.pandora.api.service.Context)
     */
    @Override
    public void stop(Context sc) throws PandoraException {
        try {
            // Stops in reverse of start's order: reporting first, then the server.
            ReportVersionManager.stop();
            Server.getInstance().stop();
        } catch (Exception ex) {
            throw new PandoraException(ex);
        }
    }

    @Override
    public String getName() {
        // Fully qualified class name, so a subclass reports its own name.
        return getClass().getName();
    }

}
