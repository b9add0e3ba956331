/*
 * Implements the encryptor contract as a one-way SHA-256 digest. The key is never read, and both
 * decrypt methods throw UnsupportedOperationException.
 */
package com.seltetix.msre.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA-256 摘要：不可逆，key 不参与计算
 */
public class SHAEncryptor implements Encryptor {

    @Override
    public String encrypt(String data, String key) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Each of the 32 digest bytes becomes two lowercase hex digits, so the text is always 64
        // characters long. %02x keeps the leading zero, so byte 0x0a gives "0a", and a negative
        // byte prints unsigned, so -1 gives "ff".
        for (byte b : encrypt(data.getBytes(StandardCharsets.UTF_8), key)) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    @Override
    public String decrypt(String data, String key) {
        throw new UnsupportedOperationException("SHA digest can not be decrypted");
    }

    @Override
    public byte[] encrypt(byte[] data, String key) throws Exception {
        // A new MessageDigest is taken on every call, so no digest object is shared between
        // threads.
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    @Override
    public byte[] decrypt(byte[] data, String key) {
        throw new UnsupportedOperationException("SHA digest can not be decrypted");
    }
}
