/*
 * Every constructor and static method here throws a RuntimeException whose message names the class
 * loader that loaded the class and says a container should have loaded it instead. The constant
 * and the thread-local field initialize without error, so loading the class succeeds and the
 * failure comes at first use.
 */
package com.taobao.pandora.api;

// Placeholder class; the real implementation is supplied by the Pandora container.
public class CommandCtxUtil {

    /**
     * A compile-time constant: other classes that read it get the value inlined by the compiler,
     * so reading it neither initializes this class nor reaches any throwing code.
     */
    public static final String DEFAULT_CONTENT_TYPE = "text/plain";

    /**
     * Creating this anonymous ThreadLocal subclass during class initialization does not throw;
     * initialValue runs only when get() is called on a thread that has no value set yet.
     */
    private static final ThreadLocal<String> contentType = new ThreadLocal<String>() {
        protected String initialValue() {
            // getClass() here is the anonymous subclass, so the message reports the loader of the
            // nested class, matching the $1 name in the text; if that loader is the bootstrap
            // loader, getClassLoader() returns null and the message shows "null".
            throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil$1 was loaded by " + getClass().getClassLoader() + ", it should be loaded by Pandora Container." +
                    " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
        }
    };

    public CommandCtxUtil() {
        throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil was loaded by " + CommandCtxUtil.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public static String getContentType() {
        throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil was loaded by " + CommandCtxUtil.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public static void setContentType(String contentType) {
        throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil was loaded by " + CommandCtxUtil.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public static void setDefaultContentType() {
        throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil was loaded by " + CommandCtxUtil.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }

    public static boolean isJSONFormat() {
        throw new RuntimeException("com.taobao.pandora.api.CommandCtxUtil was loaded by " + CommandCtxUtil.class.getClassLoader() + ", it should be loaded by Pandora Container." +
                " Can not load this fake sdk class. please refer to http://docs.example/container/faq for the solution.");
    }
}
