/*
 * Array checks that tolerate null. exits is true only for a non-empty array holding an equal
 * value, and absent is its negation.
 */
package com.seltetix.msre.common.utils;

public class Arrays {

    public static boolean isEmpty(Object[] array) {
        return null == array || array.length == 0;
    }

    public static boolean exits(String value, String[] values) {
        return !isEmpty(values) && java.util.Arrays.asList(values).contains(value);
    }

    public static boolean absent(String[] values, String value) {
        return !exits(value, values);
    }
}
