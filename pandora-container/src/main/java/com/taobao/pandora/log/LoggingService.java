/*
 * Abstract logging service base that names each service after its runtime class.
 */
package com.taobao.pandora.log;

import com.taobao.pandora.PandoraServiceSupport;

public abstract class LoggingService extends PandoraServiceSupport {
    @Override
    public String getName() {
        return this.getClass().getName();
    }
}
