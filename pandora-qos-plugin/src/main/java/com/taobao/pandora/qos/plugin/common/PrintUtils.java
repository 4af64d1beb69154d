/*
 * Renders lists and maps as plain-text tables framed by '-' rule lines and '|' cell separators. A
 * list of arbitrary objects becomes numbered rows, each object's text wrapped to the table width.
 * A list of maps becomes one table with one row group per map, built by the map formatter. The
 * first map may carry a header of key labels; each later map adds its rows and a closing rule. An
 * optional callback chooses the keys, per-key widths, labels, value conversion and wrapping, and
 * an optional comparator sorts the list first.
 */
package com.taobao.pandora.qos.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PrintUtils {

    /**
     * Lets the map formatter pick and relabel columns, convert values, set widths, and choose
     * whether a value wraps onto several lines.
     */
    public static interface IMapViewCallback {

        public String processKey(String key);

        public Object processValue(String key, Object value);

        /**
         * Width of this key's column; zero or less makes the formatter use its default column
         * width.
         */
        public int column(String key);

        /**
         * Keys to show, in order; null makes the formatter use the map's own key set and its
         * iteration order.
         */
        public String[] keys();

        public boolean newline(String key);

    }

    /**
     * Leaves keys unrenamed and values on one line, so subclasses supply only processValue, column
     * and keys.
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

    /**
     * Each element's toString is cut into chunks of column-7 characters, because the row frame "|"
     * + 4-wide index + "|" + chunk + "|" adds 7. With column 20, chunks are 13 wide and each row
     * is 20 characters, matching the 20-dash rule. Only an element's first chunk shows its 1-based
     * number; continuation rows leave the index cell blank.
     */
    public static final String formate(List<?> list, int column) {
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

    public static final String formate(List<?> list, int column, MapViewCallback callback) {
        return formate(list, column, callback, null, true);
    }

    public static final String formate(List<?> list, int column, MapViewCallback callback,
            boolean headLine) {
        return formate(list, column, callback, null, headLine);
    }

    /**
     * Each element is cast to a map of column names to values. A non-null comparator sorts the
     * caller's list in place.
     */
    public static final String formate(List<?> list, int column, MapViewCallback callback,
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
                // The first map always gets a top rule, and it gets the key header row only when
                // headLine is true. Note that the two booleans are passed in the opposite order to
                // the map formatter's parameter names. Later maps skip both, so each group is
                // closed by its own bottom rule.
                content.append(formate(compositeData, column, headLine, true, callback));
                first = false;
            } else {
                content.append(formate(compositeData, column, false, false, callback));
            }
        }

        return content.toString();
    }

    public static final String formate(Map<String, Object> map, int column,
                                       boolean outputTableName, boolean headLine, MapViewCallback callback) {

        if (map == null) {
            return "NULL";
        }

        int size = map.keySet().size();

        if (callback != null && callback.keys() != null) {
            size = callback.keys().length;
        }

        StringBuilder formate = new StringBuilder();
        formate.append("|");
        // Builds positional placeholders "|%1$s|%2$s|...", one per key; the cell strings arrive
        // already padded to width.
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

        // Total width is one leading bar plus each column's width and its trailing bar; widths 10
        // and the default 8 give 1+11+9 = 21.
        int lineSize = 1;
        for (String key : keyList) {
            if (callback != null && callback.column(key) > 0) {
                lineSize = lineSize + callback.column(key) + 1;
            } else {
                lineSize = lineSize + column + 1;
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
                    adjustColumn = callback.column(key) > 0 ? callback.column(key) : column;
                    key = callback.processKey(key);
                }
                // StringUtils.center pads to the width but leaves longer text intact, so an
                // oversize label widens its cell past the rule.
                keyLabelList.add(StringUtils.center(key, adjustColumn));
            }
            String tableName = String.format(formatePattern, keyLabelList.toArray(new Object[] {}));
            content.append(tableName).append("\n");
            for (int i = 0; i < lineSize; i++) {
                content.append("-");
            }
            content.append("\n");
        }

        List<List<String>> valueLabelLists = new ArrayList<List<String>>(size);
        int maxLine = -1;
        for (String key : keyList) {
            Object value = map.get(key);
            int adjustColumn = column;
            if (callback != null) {
                value = callback.processValue(key, value);
                adjustColumn = callback.column(key) > 0 ? callback.column(key) : column;
            }

            // Null values, including keys absent from the map, print as empty cells.
            String label = (value != null) ? value.toString() : "";
            List<String> labels = null;
            if (callback != null && callback.newline(key)) {
                labels = split(label, adjustColumn);
            } else {
                labels = new ArrayList<String>();
                labels.add(StringUtils.center(label, adjustColumn));
            }
            valueLabelLists.add(labels);
            // maxLine records the tallest cell, which sets how many text rows this map uses. With
            // no keys it stays at -1, so no value rows are printed.
            if (labels.size() > maxLine) {
                maxLine = labels.size();
            }
        }

        for (int i = 0; i < maxLine; i++) {
            List<String> valueLabelList = new ArrayList<String>(size);
            for (int j = 0; j < valueLabelLists.size(); j++) {
                List<String> line = valueLabelLists.get(j);
                // Cells that wrapped onto fewer lines than the tallest are filled with blank
                // padded cells, which keeps every column aligned.
                if (i < line.size()) {
                    valueLabelList.add(line.get(i));
                } else {
                    int adjustColumn = column;
                    if (callback != null) {
                        adjustColumn = callback.column(keyList.get(j)) > 0 ? callback.column(keyList
                                .get(j)) : column;
                    }
                    valueLabelList.add(StringUtils.center("", adjustColumn));
                }
            }
            String row = String.format(formatePattern, valueLabelList.toArray(new Object[] {}));
            content.append(row).append("\n");
        }

        for (int i = 0; i < lineSize; i++) {
            content.append("-");
        }
        content.append("\n");

        return content.toString();
    }

    /**
     * Returns fixed-width chunks with the last chunk right-padded. For example, "abcdefg" at width
     * 3 gives "abc", "def", "g  ". A null or empty value yields an empty list.
     */
    private static List<String> split(String value, int column) {
        List<String> res = new ArrayList<String>();
        if (value == null) {
            return res;
        }
        int end = 0;
        for (int i = 0; i < value.length(); i = i + column) {
            end = i + column;
            if (end > value.length()) {
                end = value.length();
            }
            res.add(StringUtils.rightPad(value.substring(i, end), column));
        }
        return res;
    }

}
