/*
 * Known service names; getNode lowercases the constant, so WORKER gives "worker".
 */
package com.seltetix.msre.common.enums;

/**
 * 已知服务；节点名为常量名的小写
 */
public enum SeltetixService {
    WORKER;

    public String getNode() {
        return name().toLowerCase();
    }
}
