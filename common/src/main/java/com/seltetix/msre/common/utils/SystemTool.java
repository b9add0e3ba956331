/*
 * Takes a snapshot of this JVM's runtime figures: processor count, total, free and maximum memory
 * in bytes, and the current time in epoch milliseconds. The snapshot is always wrapped as a
 * successful result.
 */
package com.seltetix.msre.common.utils;

import com.seltetix.msre.common.model.GenericResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前主机状态
 */
public class SystemTool {

    public GenericResult<Map<String, Object>> status() {
        Runtime runtime = Runtime.getRuntime();
        Map<String, Object> status = new HashMap<>(16, 0.75f);
        status.put("processors", runtime.availableProcessors());
        status.put("totalMemory", runtime.totalMemory());
        status.put("freeMemory", runtime.freeMemory());
        status.put("maxMemory", runtime.maxMemory());
        status.put("time", System.currentTimeMillis());
        return new GenericResult<>(true, "success", status);
    }
}
