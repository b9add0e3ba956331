/*
 * Static shortcut that delegates to the IDFactory singleton.
 */
package com.seltetix.msre.common.utils;

/**
 * 主键生成，与 IDFactory 同一形式
 */
public class KeyGenerator {

    public static String uuid() {
        return IDFactory.instance().uuid();
    }
}
