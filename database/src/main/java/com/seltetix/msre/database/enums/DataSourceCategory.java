package com.seltetix.msre.database.enums;

/**
 * 数据源类型
 */
public enum DataSourceCategory {
    /**
     * 主
     */
    Master,
    /**
     * 从
     */
    Slave
}
