package com.taobao.pandora.api;

// Placeholder class; the real implementation is supplied by the Pandora container.
final class CommandCtxUtil$1
        extends ThreadLocal<String> {
    /**
     * ThreadLocal.get() calls this only when the current thread holds no value, so a get() before
     * any set() throws here.
     */
    protected String initialValue() {
        throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil$1 was loaded by " + CommandCtxUtil$1.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }
}
