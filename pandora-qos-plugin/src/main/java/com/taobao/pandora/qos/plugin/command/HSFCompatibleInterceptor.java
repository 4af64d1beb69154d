/*
 * Rewrites an hsf "ll" command to "ls" before it runs, but only when construction found an hsf
 * "ls" invoker and no "ll" invoker. That check runs once in the constructor, so invokers
 * registered later do not change the choice. The after and exception hooks do nothing.
 */
package com.taobao.pandora.qos.plugin.command;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.domain.Command;
import com.taobao.pandora.qos.domain.CommandInterceptor;
import com.taobao.pandora.qos.domain.CommandInvoker;
import com.taobao.pandora.qos.service.CommandManager;
import com.taobao.pandora.qos.service.ServiceFactory;

import org.apache.commons.lang.StringUtils;

/**
 * 当HSF只提供ls命令而没有ll命令时，将hsf的ll命令转为ls命令
 *
 */
public class HSFCompatibleInterceptor implements CommandInterceptor {

  private static final Logger log = LoggerInit.getLogger();

  private boolean compatibleLL = false;

  public HSFCompatibleInterceptor() {
    CommandManager commandManager = ServiceFactory.getService(CommandManager.class);
    CommandInvoker ll = commandManager.findCommandInvoker("hsf", "ll", 0);
    CommandInvoker ls = commandManager.findCommandInvoker("hsf", "ls", 0);
    // If both invokers exist or neither does, the flag stays false and every command passes
    // through unchanged.
    if (ls != null && ll == null) {
      compatibleLL = true;
    }
    log.info("HSFCompatibleInterceptor", "compatible LL is {}", compatibleLL);
  }

  @Override
  public void beforeExecute(Command command) {
    if (compatibleLL && StringUtils.equals("hsf", command.getGroup())
        && StringUtils.equals("ll", command.getName())) {
      log.info("HSFCompatibleInterceptor", "change ll to ls for hsf");
      // The name is changed on the same Command object passed in, while its group and other fields
      // are kept.
      command.setName("ls");
    }
  }

  @Override
  public void afterExecute(Command command, Object result) {
  }

  @Override
  public void onExceptionHappen(Command command, Exception ex) {
  }
}
