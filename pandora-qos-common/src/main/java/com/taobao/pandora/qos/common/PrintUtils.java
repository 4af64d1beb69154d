/*
 * Renders lists and maps as plain-text tables of fixed-width cells, with "|" separators and dashed
 * rules. The plain list path numbers each item and wraps its toString. The list-of-maps path
 * renders each map as a block of one table, with titles only on the first. The map path builds a
 * format pattern per column, lets an optional callback choose keys, widths, titles, values and
 * wrapping, and pads short wrapped columns with blank cells.
 */
package com.taobao.pandora.qos.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PrintUtils {

    /**
     * Each item's toString is cut into pieces of column - 7 characters, one row per piece, with
     * the 1-based index on the first row only. For example, column 20 gives 13-character pieces
     * and rows of 1+4+1+13+1 = 20 characters while the index fits in four. An item with an empty
     * toString prints only its rule.
     */
    public final static String formate(List<?> list, int column) {
        if (list == null) {
            return "NULL";
        }
        if (list.isEmpty()) {
            return "EMPTY";
        }

        int lineSize = column;

        String formateStr = "|%1$-4s|%2$s|";

        StringBuilder content = new StringBuilder();

        for (int i = 0; i < lineSize; i++) {
            content.append("-");
        }

        content.append("\n");

        int index = 1;
        for (Object obj : list) {
            List<String> values = split(obj.toString(), column - 7);
            boolean first = true;
            for (int j = 0; j < values.size(); j++) {
                Object indexObj = "";
                if (first) {
                    indexObj = index;
                    first = false;
                }
                String row = String.format(formateStr, indexObj, values.get(j));
                content.append(row);
                content.append("\n");
            }

            for (int i = 0; i < lineSize; i++) {
                content.append("-");
            }
            content.append("\n");

            index++;
        }

        return content.toString();
    }

    public final static String formate(List<?> list, int column, MapViewCallback callback) {
        return formate(list, column, callback, null, true);
    }

    public final static String formate(List<?> list, int column, MapViewCallback callback,
                                       boolean headLine) {
        return formate(list, column, callback, null, headLine);
    }

    /**
     * A given comparator sorts the caller's list in place. Each element is cast to a map, and a
     * non-map throws ClassCastException. Only the first map prints titles and, if headLine, the
     * top rule; later maps add only value rows and a closing rule.
     */
    @SuppressWarnings("unchecked")
    public final static String formate(List<?> list, int column, MapViewCallback callback,
                                       Comparator<Object> comparator, boolean headLine) {
        if (list == null) {
            return "NULL";
        }
        if (list.size() == 0) {
            return "EMPTY";
        }

        StringBuilder content = new StringBuilder();

        boolean first = true;
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        for (Object cd : list) {
            Map<String, Object> compositeData = (Map<String, Object>) cd;
            if (first) {
                content.append(formate(compositeData, column, true, headLine, callback));
                first = false;
            } else {
                content.append(formate(compositeData, column, false, false, callback));
            }
        }
        return content.toString();
    }

    /**
     * Columns come from callback.keys() when that is non-null, else from the map's key order. Each
     * cell is callback.column(key) wide when that is positive, otherwise column wide.
     */
    public final static String formate(Map<String, Object> map, int column,
                                       boolean outputTableName, boolean headLine,
                                       MapViewCallback callback) {

        if (map == null) {
            return "NULL";
        }

        int size = map.keySet().size();
        if (callback != null && callback.keys() != null) {
            size = callback.keys().length;
        }

        // one "%n$s|" cell per column
        StringBuilder formate = new StringBuilder();
        formate.append("|");
        for (int i = 1; i < size + 1; i++) {
            formate.append("%" + i + "$s|");
        }
        String formatePattern = formate.toString();

        StringBuilder content = new StringBuilder();

        List<String> keyList = new ArrayList<String>(size);

        if (callback != null && callback.keys() != null) {
            for (String key : callback.keys()) {
                keyList.add(key);
            }
        } else {
            for (String key : map.keySet()) {
                keyList.add(key);
            }
        }

        // Starts at 1 for the leading "|", then adds each width plus its trailing "|". For
        // example, two keys at column 10 give 1+11+11 = 23 dashes.
        int lineSize = 1;
        for (String key : keyList) {
            if (callback != null && callback.column(key) > 0) {
                lineSize = lineSize + callback.column(key) + 1;
            } else {
                lineSize += column + 1;
            }
        }

        if (headLine) {
            for (int i = 0; i < lineSize; i++) {
                content.append("-");
            }

            content.append("\n");
        }

        if (outputTableName) {
            List<String> keyLabelList = new ArrayList<String>();
            for (String key : keyList) {
                int adjustColumn = column;
                if (callback != null) {
                    adjustColumn = (callback.column(key) > 0) ? callback.column(key) : column;

                    key = callback.processKey(key);
                }

                // center pads but does not cut, so a longer title makes its row wider than the
                // rules.
                keyLabelList.add(StringUtils.center(key, adjustColumn));
            }

            String tableName = String.format(formatePattern, keyLabelList.toArray(new Object[0]));
            content.append(tableName).append("\n");

            for (int i = 0; i < lineSize; i++) {
                content.append("-");
            }
            content.append("\n");
        }

        List<List<String>> valueLabelLists = new ArrayList<List<String>>(size);

        // maxLine is the tallest column's line count and sets how many rows print. A null value
        // prints as an empty cell. An empty wrapped value yields no lines, so if every column is
        // empty no value row prints.
        int maxLine = -1;
        for (String key : keyList) {
            Object value = map.get(key);
            int adjustColumn = column;
            if (callback != null) {
                value = callback.processValue(key, value);
                adjustColumn = (callback.column(key) > 0) ? callback.column(key) : column;
            }

            String label = value != null ? value.toString() : "";

            List<String> labels = null;
            if (callback != null && callback.newline(key)) {
                labels = split(label, adjustColumn);
            } else {
                labels = new ArrayList<String>();
                labels.add(StringUtils.center(label, adjustColumn));
            }

            valueLabelLists.add(labels);
            if (labels.size() > maxLine) {
                maxLine = labels.size();
            }
        }

        // Columns shorter than maxLine get blank cells of their own width, so every row keeps the
        // layout.
        for (int i = 0; i < maxLine; i++) {
            List<String> valueLabelList = new ArrayList<String>(size);
            for (int j = 0; j < valueLabelLists.size(); j++) {
                List<String> line = valueLabelLists.get(j);
                if (i < line.size()) {
                    valueLabelList.add(line.get(i));
                } else {
                    int adjustColumn = column;
                    if (callback != null) {
                        adjustColumn = (callback.column(keyList.get(j)) > 0) ? callback.column(keyList.get(j)) : column;
                    }
                    valueLabelList.add(StringUtils.center("", adjustColumn));
                }
            }

            String row = String.format(formatePattern, valueLabelList.toArray(new Object[0]));
            content.append(row).append("\n");
        }

        for (int i = 0; i < lineSize; i++) {
            content.append("-");
        }

        content.append("\n");
        return content.toString();
    }

    /**
     * Cuts value into chunks of column characters and right-pads the last one. For example,
     * "abcdefg" at 3 gives "abc", "def", "g  ".
     */
    private static List<String> split(String value, int column) {
        List<String> res = new ArrayList<String>();

        if (value == null) {
            return res;
        }

        int end = 0;
        for (int i = 0; i < value.length(); i += column) {
            end = i + column;
            if (end > value.length()) {
                end = value.length();
            }
            res.add(StringUtils.rightPad(value.substring(i, end), column));
        }
        return res;
    }

    /**
     * Lets callers pick the columns, their titles and widths, transform values before printing,
     * and turn on wrapping per key.
     */
    public interface IMapViewCallback {
        public String processKey(String key);

        public Object processValue(String key, Object value);

        public int column(String key);

        public String[] keys();

        public boolean newline(String key);
    }

    /**
     * Supplies titles unchanged and no wrapping, leaving keys, column and processValue to
     * subclasses.
     */
    public static abstract class MapViewCallback implements IMapViewCallback {
        @Override
        public String processKey(String key) {
            return key;
        }

        @Override
        public boolean newline(String key) {
            return false;
        }
    }
}
