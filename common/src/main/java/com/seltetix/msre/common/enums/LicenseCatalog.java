/*
 * Kinds of license; only the free kind is defined.
 */
package com.seltetix.msre.common.enums;

/**
 * 证书类型
 */
public enum LicenseCatalog {
    Free
}
