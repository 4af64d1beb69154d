package com.taobao.pandora.common;

public class AssertUtils {

    /**
     * @throws IllegalArgumentException with the message when the object is null
     */
    public static void assertNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalStateException with the message when the expression is false
     */
    public static void assertTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
