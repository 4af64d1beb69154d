package ru.raldaro.jclazz.decompiler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the jclazz decompiler's argument helper (the QOS "source" command calls it); not
 * the original code.
 */
public class Utils {

    /**
     * "-name=value" gives name -> value; an argument without '=' (a flag such as "--ln") gives
     * name -> "true".
     */
    public static Map<String, String> parseArguments(String[] args) {
        Map<String, String> result = new HashMap<String, String>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                result.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                result.put(arg, "true");
            }
        }
        return result;
    }
}
