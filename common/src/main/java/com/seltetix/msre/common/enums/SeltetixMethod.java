/*
 * Maps each supported remote-call method onto the matching Spring HttpMethod constant. Each of the
 * six values carries a constant, so getMethod never returns null.
 */
package com.seltetix.msre.common.enums;

import org.springframework.http.HttpMethod;

/**
 * 远程服务的请求方法
 */
public enum SeltetixMethod {
    GET(HttpMethod.GET),
    POST(HttpMethod.POST),
    PUT(HttpMethod.PUT),
    DELETE(HttpMethod.DELETE),
    PATCH(HttpMethod.PATCH),
    TRACE(HttpMethod.TRACE);

    private final HttpMethod method;

    SeltetixMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
