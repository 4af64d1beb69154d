package com.taobao.pandora.qos.common;

/**
 * The server pipeline's constants, beside the QOS constants it shares.
 */
public interface QOSConstants extends Constants {

    String QOS_MODULE_NAME = DEFAULT_MODULE_NAME;

    String CLASS_NAME_OF_STRING = String.class.getName();

    /**
     * What a telnet client sends for Ctrl-C (IAC IP IAC DO TIMING-MARK), decoded as a command name is.
     */
    String CTRL_C_COMMAND_STR = "_" + new String(new byte[] { (byte) 0xff, (byte) 0xf4, (byte) 0xff, (byte) 0xfd, 6 });
}
