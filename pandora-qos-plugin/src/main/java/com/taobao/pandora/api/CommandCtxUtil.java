package com.taobao.pandora.api;

/**
 * The content type of the answer that the command running on this thread gives (text/plain
 * unless the command sets another). The QOS plugin exports this class.
 */
public class CommandCtxUtil {

    public static final String              DEFAULT_CONTENT_TYPE = "text/plain";

    private static final ThreadLocal<String> contentType          = new ThreadLocal<String>() {
        protected String initialValue() {
            return DEFAULT_CONTENT_TYPE;
        }
    };

    public static String getContentType() {
        return contentType.get();
    }

    public static void setContentType(String type) {
        contentType.set(type);
    }

    public static void setDefaultContentType() {
        contentType.set(DEFAULT_CONTENT_TYPE);
    }

    /**
     * Whether the content type names JSON, such as application/json.
     */
    public static boolean isJSONFormat() {
        String type = contentType.get();
        return type != null && type.toLowerCase().contains("json");
    }
}
