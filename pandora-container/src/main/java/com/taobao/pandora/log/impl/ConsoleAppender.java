/*
 * Appender that prints each message as its own line on standard output.
 */
package com.taobao.pandora.log.impl;

import com.taobao.pandora.log.Appender;

public class ConsoleAppender implements Appender {

    @Override
    public void doAppend(String logmsg) {
        System.out.println(logmsg);
    }

}
