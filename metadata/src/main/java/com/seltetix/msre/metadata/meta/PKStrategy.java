/*
 * Key generation choices read from the PK annotation, whose value defaults to AUTO.
 */
package com.seltetix.msre.metadata.meta;

/**
 * 主键的生成策略
 *
 */
public enum PKStrategy {
    AUTO, UUID, SELF
}
