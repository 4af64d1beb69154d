package com.taobao.pandora.boot.loader;

import java.net.URL;

/**
 * The loader {@link ReLaunchMainLauncher} runs the application's main in, over its class path.
 */
public class ReLaunchURLClassLoader extends LaunchedURLClassLoader {

    public ReLaunchURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
