/*
 * AES encryption with a 16-byte key, built on the shared cipher base.
 */
package com.seltetix.msre.common.encrypt;

/**
 * AES 加解密，16 字节密钥
 */
public class AESEncrptor extends CipherEncryptor {

    public AESEncrptor() {
        super("AES", 16);
    }
}
