/*
 * Appends values to a SQL fragment as a comma-separated list of single-quoted literals made by
 * QueryBuilder.quoteLiteral. For example, append("", ["a","b"]) gives " 'a','b'", which
 * QueryBuilder trims and wraps in parentheses for IN. Each overload returns sourceSql unchanged on
 * empty input.
 */
package com.seltetix.msre.database.builder;

import com.seltetix.msre.common.utils.Arrays;
import com.seltetix.msre.common.utils.Lists;

import java.util.List;
import java.util.Set;

public class INBuilder {

    public static String append(String sourceSql, String[] values) {
        if (Arrays.isEmpty(values)) {
            return sourceSql;
        }
        StringBuffer buffer = new StringBuffer(sourceSql).append(" ");
        for (String value : values) {
            buffer.append(QueryBuilder.quoteLiteral(value)).append(",");
        }
        // Removes the comma after the last literal.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Unlike the array and List overloads, this adds no space after sourceSql; values follow the
     * set's iteration order.
     */
    public static String append(String sourceSql, Set<String> values) {
        if (null == values || values.isEmpty()) {
            return sourceSql;
        }
        StringBuffer buffer = new StringBuffer(sourceSql);
        for (String value : values) {
            buffer.append(QueryBuilder.quoteLiteral(value)).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    public static String append(String sourceSql, List<String> values) {
        if (Lists.isEmpty(values)) {
            return sourceSql;
        }
        StringBuffer buffer = new StringBuffer(sourceSql).append(" ");
        for (String value : values) {
            buffer.append(QueryBuilder.quoteLiteral(value)).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }
}
