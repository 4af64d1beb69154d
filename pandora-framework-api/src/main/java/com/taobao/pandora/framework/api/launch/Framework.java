/*
 * A Bundle that is the framework itself, adding init and stop; start narrows its exception to
 * FrameworkException.
 */
package com.taobao.pandora.framework.api.launch;

import com.taobao.pandora.framework.api.Bundle;
import com.taobao.pandora.framework.api.FrameworkException;

public interface Framework extends Bundle {
    void init() throws FrameworkException;
    void start() throws FrameworkException;
    void stop() throws FrameworkException;
}
