/*
 * Routes each connection request to the master or slave target chosen by the calling thread.
 * useMaster and useSlave store that choice in a ThreadLocal, which determineCurrentLookupKey
 * reads. reset removes the choice, so later work on a pooled thread falls back to the default
 * target.
 */
package com.seltetix.msre.database.datasource;

import com.seltetix.msre.database.enums.DataSourceCategory;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 主从数据源路由：目标数据源以 DataSourceCategory 为键，当前线程未选择时使用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    private static final ThreadLocal<DataSourceCategory> CATEGORY = new ThreadLocal<>();

    public static void useMaster() {
        CATEGORY.set(DataSourceCategory.Master);
    }

    public static void useSlave() {
        CATEGORY.set(DataSourceCategory.Slave);
    }

    public static void reset() {
        CATEGORY.remove();
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return CATEGORY.get();
    }
}
