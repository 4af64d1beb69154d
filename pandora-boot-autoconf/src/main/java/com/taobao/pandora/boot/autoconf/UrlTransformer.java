/*
 * Contract for one classpath step: map may swap a URL, and filter selects URLs for configuration.
 */
package com.taobao.pandora.boot.autoconf;

import java.net.URL;

interface UrlTransformer {
    /**
     * 映射一个URL，如果该URL命中，则会替换为新的URL，以后处理都是针对新的URL了。
     * 接口的实现必须无条件返回一个URL。
     */
    public URL map(URL url);

    /**
     * 将URL参加表决，是否需要对其进行处理。
     */
    public boolean filter(URL url);
}
