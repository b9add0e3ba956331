/*
 * DES encryption with an 8-byte key, built on the shared cipher base.
 */
package com.seltetix.msre.common.encrypt;

/**
 * DES 加解密，8 字节密钥
 */
public class DESEncrptor extends CipherEncryptor {

    public DESEncrptor() {
        super("DES", 8);
    }
}
