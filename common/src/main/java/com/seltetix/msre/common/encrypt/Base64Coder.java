/*
 * Converts between bytes and standard Base64 text with the JDK's basic encoder, which inserts no
 * line breaks.
 */
package com.seltetix.msre.common.encrypt;

import java.util.Base64;

/**
 * Base64 编解码
 */
public class Base64Coder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(char[] data) {
        return Base64.getDecoder().decode(new String(data));
    }
}
