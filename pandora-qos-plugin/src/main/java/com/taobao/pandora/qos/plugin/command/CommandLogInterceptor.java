/*
 * Logs each command's stages through a shared logger: the command before it runs, its result
 * after, and any exception under the failed-execution error code, each tagged with the command's
 * client.
 */
package com.taobao.pandora.qos.plugin.command;

import com.taobao.middleware.logger.Logger;
import com.taobao.pandora.qos.common.ErrorCode;
import com.taobao.pandora.qos.common.LoggerInit;
import com.taobao.pandora.qos.domain.Command;
import com.taobao.pandora.qos.domain.CommandInterceptor;

/**
 * CommandInterceptor implementation for log
 */
public class CommandLogInterceptor implements CommandInterceptor {
	private static final Logger log = LoggerInit.getLogger();

	public void beforeExecute(Command command) {
		// Appending "" turns the client into a string, so a null client is logged as "null".
		log.info(command.getClient() + "", "[BeforeExecute] " + command);
	}

	public void afterExecute(Command command, Object result) {
		log.info(command.getClient() + "","[ExecutedResult] \n" + result);
	}

	public void onExceptionHappen(Command command, Exception ex) {
		log.error(command.getClient() + "", ErrorCode.EXE_COMMAND_FAILED.getCode(), "[ExecuteException] \n", ex);
	}
}
