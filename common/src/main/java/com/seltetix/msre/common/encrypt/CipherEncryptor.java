/*
 * Runs symmetric encryption through javax.crypto for the AES and DES subclasses, which fix only
 * the algorithm name and the key size. The string methods wrap the byte methods: UTF-8 text goes
 * in and Base64 text comes out, and decryption reverses both steps. Each byte call builds a fresh
 * Cipher, so an instance holds no state that changes between calls.
 */
package com.seltetix.msre.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption through javax.crypto. The key is the first keyLength bytes of the key text;
 * the text form of a cipher is Base64.
 */
abstract class CipherEncryptor implements Encryptor {

    private final String algorithm;

    private final int keyLength;

    CipherEncryptor(String algorithm, int keyLength) {
        this.algorithm = algorithm;
        this.keyLength = keyLength;
    }

    @Override
    public String encrypt(String data, String key) throws Exception {
        return Base64Coder.encode(encrypt(data.getBytes(StandardCharsets.UTF_8), key));
    }

    @Override
    public String decrypt(String data, String key) throws Exception {
        return new String(decrypt(Base64Coder.decode(data.toCharArray()), key), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    @Override
    public byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private Cipher cipher(int mode, String key) throws Exception {
        // The UTF-8 key bytes are cut or zero-padded to keyLength. For AES, a 5-byte key "abcde"
        // becomes 16 bytes, and only the first 16 bytes of a longer key count.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength);
        // Because of PKCS5 padding, the ciphertext length is the next whole block above the input.
        // For AES, 16 plaintext bytes become 32 ciphertext bytes.
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, algorithm));
        return cipher;
    }
}
