/*
 * Contract shared by the cipher and digest classes: string and byte forms of encrypt and decrypt,
 * each taking a key.
 */
package com.seltetix.msre.common.encrypt;

/**
 * 加解密接口
 */
public interface Encryptor {

    String encrypt(String data, String key) throws Exception;

    String decrypt(String data, String key) throws Exception;

    byte[] encrypt(byte[] data, String key) throws Exception;

    byte[] decrypt(byte[] data, String key) throws Exception;
}
