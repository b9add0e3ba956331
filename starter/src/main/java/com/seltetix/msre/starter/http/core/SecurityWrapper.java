package com.seltetix.msre.starter.http.core;

import com.seltetix.msre.common.model.Result;

import java.util.Map;

/**
 * Callers read the signature from the message of a successful Result.
 */
public interface SecurityWrapper {

    /**
     * 打包为安全的参数信息然后进行传输
     *
     * @param raw 源信息
     * @return 是否成功
     */
    Result wrap(Map<String, Object> raw);
}
