/*
 * Stand-in for the maker's logging API (not served by any registry): the levels that
 * Logger.setLevel takes, looked up by name with codeOf.
 */
package com.taobao.middleware.logger;

public enum Level {
    DEBUG, INFO, WARN, ERROR, OFF;

    /**
     * The level of that name, case ignored; INFO for a blank or unknown name.
     */
    public static Level codeOf(String name) {
        if (name != null) {
            for (Level level : values()) {
                if (level.name().equalsIgnoreCase(name.trim())) {
                    return level;
                }
            }
        }
        return INFO;
    }
}
