/*
 * Scans each module that is not undeployed for a CommandProvider service file in its class loader,
 * and registers the class named on its first line under the module name. It then adds the logging
 * and hsf compatibility interceptors. The AtomicBoolean guard lets only the first call with a
 * non-null list do this work. The hsf interceptor is built after the loop, so its one-time invoker
 * lookup runs after the providers are registered.
 */
package com.taobao.pandora.qos.plugin.command;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.api.domain.Module;
import com.taobao.pandora.api.domain.ModuleState;
import com.taobao.pandora.qos.common.ClassLoaderUtils;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.service.CommandExecutor;
import com.taobao.pandora.qos.service.CommandManager;
import com.taobao.pandora.qos.service.ServiceFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加载各模块中的CommandProvider插件
 */
public class ModuleCommandInit {
  private static final Logger log = LoggerInit.getLogger();
  private static AtomicBoolean INIT = new AtomicBoolean(false);
  private static CommandManager commandManager = ServiceFactory.getService(CommandManager.class);
  private static CommandExecutor commandExecutor = ServiceFactory
      .getService(CommandExecutor.class);

  public static final void init(List<Module> moduleList) {
    // A null list does not consume the flag, so a later call with a non-null list can still
    // initialise.
    if (moduleList != null && INIT.compareAndSet(false, true)) {
      for (Module module : moduleList) {
        if (module.getModuleState() != ModuleState.UNDEPLOYED) {
          try {
            URL url = ClassLoaderUtils.findResource(
                "META-INF/services/com.taobao.pandora.api.CommandProvider",
                module.getClassLoader());
            if (url != null) {
              BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
              try {
                // Only the first line is read, so any further provider lines in the file are
                // ignored.
                String line = br.readLine();
                if (line != null) {
                  log.info("Find {} CommandProvider : {}", module.getName(), line);
                  commandManager.registerCommandProvider(module.getName(),
                      module.getClassLoader().loadClass(line.trim()));
                }
              } finally {
                br.close();
              }
            }
          } catch (Exception e) {
            // 忽略无法加载CommandProvider的模块
          }
        }
      }
      commandExecutor.addCommandInterceptor(new CommandLogInterceptor());
      // 兼容HSF的ll命令
      commandExecutor.addCommandInterceptor(new HSFCompatibleInterceptor());
    }
  }
}
