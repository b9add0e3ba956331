/*
 * Fixed node paths in the registry, all under the same /seltetix root, each read back through
 * getZkPath.
 */
package com.seltetix.msre.common.enums;

/**
 * 注册中心中的节点路径
 */
public enum SeltetixConfig {
    License("/seltetix/license"),
    Leader("/seltetix/leader"),
    Service("/seltetix/service"),
    Lock("/seltetix/lock");

    private final String zkPath;

    SeltetixConfig(String zkPath) {
        this.zkPath = zkPath;
    }

    public String getZkPath() {
        return zkPath;
    }
}
