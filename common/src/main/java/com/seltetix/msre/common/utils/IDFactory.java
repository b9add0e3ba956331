/*
 * Singleton source of random UUIDs with the hyphens removed, giving 32 lowercase hex characters.
 */
package com.seltetix.msre.common.utils;

import java.util.UUID;

/**
 * 唯一标识生成：32 位无连字符的随机 UUID
 */
public class IDFactory {

    private static final IDFactory INSTANCE = new IDFactory();

    public static IDFactory instance() {
        return INSTANCE;
    }

    public String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
