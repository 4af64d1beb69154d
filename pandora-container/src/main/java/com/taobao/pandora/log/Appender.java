/*
 * Declares a sink that accepts one log message string per call.
 */
package com.taobao.pandora.log;

public interface Appender {

    public void doAppend(String logmsg);

}
