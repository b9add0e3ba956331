/*
 * Pairs the parameter map and the header map of a remote call. The maps are stored as given, the
 * no-argument constructor leaves both null, and the class has no setters.
 */
package com.seltetix.msre.starter.http.model;

import java.util.Map;

/**
 * 远程服务的请求参数和请求头
 */
public class ServiceParam {

    private Map<String, Object> params;

    private Map<String, Object> headers;

    public ServiceParam() {
    }

    public ServiceParam(Map<String, Object> params, Map<String, Object> headers) {
        this.params = params;
        this.headers = headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }
}
