/*
 * Predicate used to drop Java agent jars from a URL list before a class loader is built.
 */
package com.taobao.pandora.boot.loader;

import java.net.URL;

public interface JavaAgentDetector {

    boolean isJavaAgentJar(URL url);

}
