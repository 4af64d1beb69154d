/*
 * Renders lists as text tables of dash separators and pipe-delimited cells. The two-argument
 * formate numbers each element's toString in a narrow index column; the other overloads treat each
 * element as a Map row and delegate to the single-map formate, which takes column order, widths,
 * value conversion and wrapping from an IMapViewCallback. Only the first row prints the top border
 * and header, so the concatenated rows form one table.
 */
package com.taobao.pandora.framework.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class PrintUtils {

    /**
     * 
     * formateList.
     * 
     * @param list 要打印的list.
     * @param column 列宽
     */
    public static final String formate(List<?> list, int column) {
        // Null and empty lists yield the literal markers NULL and EMPTY instead of a table.
        if (list == null) {
            return "NULL";
        }

        if (list.isEmpty()) {
            return "EMPTY";
        }

        int lineSize = column;

        // A row is a pipe, the index left-aligned in 4 chars, a pipe, the text and a pipe: 7 fixed
        // chars, so split gets column - 7 and a row totals column chars; column 20 gives 13-char
        // chunks.
        String formateStr = "|%1$-4s|%2$s|";

        StringBuilder content = new StringBuilder();
        for (int i = 0; i < lineSize; i++) {
            content.append("-");
        }
        content.append("\n");

        int index = 1;
        for (Object obj : list) {
            // The chunk width must be positive, so column should exceed 7; an element whose
            // toString is empty produces no rows, only its separator.
            List<String> values = split(obj.toString(), column - 7);
            boolean first = true;
            for (int j = 0; j < values.size(); j++) {
                // The index appears only on the first chunk; continuation lines leave that cell
                // blank.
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

    /**
     * 
     * formateList.
     * 
     * @param list 要打印的list
     * @param column 列宽
     * @param callback 回调.
     */
    public static final String formate(List<?> list, int column, MapViewCallback callback) {
        return formate(list, column, callback, null, true);
    }

    /**
     * 
     * formateList.
     * 
     * @param list 要打印的list
     * @param column 列宽
     * @param callback 回调
     * @param headLine 是否显示表头
     */
    public static final String formate(List<?> list, int column, MapViewCallback callback, boolean headLine) {
        return formate(list, column, callback, null, headLine);
    }

    /**
     * 
     * formateList.
     * 
     * @param list 要打印的list
     * @param column 列宽
     * @param callback 回调
     * @param headLine 是否显示表头
     */
    @SuppressWarnings("unchecked")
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

        // Collections.sort reorders the caller's list itself.
        if (comparator != null) {
            Collections.sort(list, comparator);
        }

        for (Object cd : list) {
            Map<String, Object> compositeData = (Map<String, Object>) cd;

            // Only the first row asks for the top border and, when headLine is true, the header
            // row with its separator; later rows add only their cells and a closing separator,
            // which also serves as the next row's top border.
            if (first) {
                content.append(formate(compositeData, column, headLine, true, callback));
                first = false;
            } else {
                content.append(formate(compositeData, column, false, false, callback));
            }
        }

        return content.toString();
    }

    /**
     * 将单个map格式化为表格行.
     */
    public static final String formate(Map<String, Object> map, int column, boolean outputTableName, boolean headLine,
                                       MapViewCallback callback) {
        if (map == null) {
            return "NULL";
        }

        // The column count comes from callback.keys() when given, else from the map's keys, so
        // callback keys missing from the map still get blank cells.
        int size = map.keySet().size();

        if (callback != null && callback.keys() != null) {
            size = callback.keys().length;
        }

        StringBuilder formate = new StringBuilder();

        formate.append("|");
        // Builds positional specifiers; three columns give "|%1$s|%2$s|%3$s|".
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

        // Separator length is one leading pipe plus each cell width and its trailing pipe; widths
        // 10, 10, 30 give 1 + 11 + 11 + 31 = 54 dashes. A non-positive callback width falls back
        // to column.
        int lineSize = 1;

        for (String key : keyList) {
            if (callback != null && callback.column(key) > 0) {
                lineSize += callback.column(key) + 1;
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
                    adjustColumn = callback.column(key) > 0 ? callback.column(key) : column;
                    // processKey changes only the header label; the value lookup below still uses
                    // the raw key.
                    key = callback.processKey(key);
                }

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

        // maxLine ends as the tallest column's line count; with no keys it stays -1 and no value
        // rows are printed.
        int maxLine = -1;
        for (String key : keyList) {
            Object value = map.get(key);
            int adjustColumn = column;

            if (callback != null) {
                value = callback.processValue(key, value);
                adjustColumn = callback.column(key) > 0 ? callback.column(key) : column;
            }

            // Null values, raw or returned by processValue, print as an empty cell.
            String label = value != null ? value.toString() : "";

            List<String> labels = null;

            // Wrapped columns become several left-aligned, right-padded lines; the others stay one
            // centered line.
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

        for (int i = 0; i < maxLine; i++) {
            List<String> valueLabelList = new ArrayList<String>(size);
            for (int j = 0; j < valueLabelLists.size(); j++) {
                List<String> line = valueLabelLists.get(j);

                // Shorter columns are padded with blank cells of their own width so each printed
                // row keeps every column aligned.
                if (i < line.size()) {
                    valueLabelList.add(line.get(i));
                } else {
                    int adjustColumn = column;
                    if (callback != null) {
                        adjustColumn = callback.column(keyList.get(j)) > 0 ? callback.column(keyList.get(j)) : column;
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
     * Cuts value into consecutive column-wide pieces and right-pads the last; "abcdefghij" at
     * width 4 gives "abcd", "efgh", "ij  ". A null or empty value gives an empty list.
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
     * Base callback that shows keys unchanged as labels and never wraps; subclasses supply
     * processValue, keys and column.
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
     * keys picks and orders columns, column gives a width (non-positive means the default),
     * processValue converts a cell, processKey gives the header label and newline decides
     * wrapping.
     */
    public interface IMapViewCallback {
        public String processKey(String key);

        public Object processValue(String key, Object value);

        public int column(String key);

        public String[] keys();

        public boolean newline(String key);
    }
}
