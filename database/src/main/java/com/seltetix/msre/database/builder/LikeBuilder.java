/*
 * Wraps a value in % wildcards for LIKE: left puts % after the value, right before it, full on
 * both sides. Null or empty input yields a lone %, which matches any text.
 */
package com.seltetix.msre.database.builder;

import org.apache.commons.lang3.StringUtils;

public class LikeBuilder {

    static String PREFIX = "%";

    public static String left(String value) {
        if (StringUtils.isEmpty(value)) {
            return PREFIX;
        }
        return value + PREFIX;
    }

    public static String right(String value) {
        if (StringUtils.isEmpty(value)) {
            return PREFIX;
        }
        return PREFIX + value;
    }

    public static String full(String value) {
        if (StringUtils.isEmpty(value)) {
            return PREFIX;
        }
        return PREFIX + value + PREFIX;
    }
}
