/*
 * Enumerates failures of QoS commands, port binding, and pandolet init, execution and stop, each
 * carrying a fixed code string that getCode returns.
 */
package com.taobao.pandora.qos.common;

public enum ErrorCode {
	NO_SUCH_COMMAND("PANDORA-QOS-0001"),
	EXE_COMMAND_FAILED("PANDORA-QOS-0002"),
	BIND_PORT_ERROR("PANDORA-QOS-0003"),
	INIT_PANDOLET_ERROR("PANDORA-PANDOLET-0001"),
	EXECUTE_PANDOLET_ERROR("PANDORA-PANDOLET-0002"),
	STOP_PANDOLET_ERROR("PANDORA-PANDOLET-0003");
        private final String code;
		private ErrorCode(String code) {
        	this.code = code;
        }
		
		public String getCode(){
			return code;
		}
}
