/*
 * Extends Result with a typed data payload. The two-argument constructor leaves data null, and the
 * no-argument constructor plus setData allow bean-style building.
 */
package com.seltetix.msre.common.model;

/**
 * 携带数据的操作结果
 */
public class GenericResult<T> extends Result {

    private T data;

    public GenericResult() {
    }

    public GenericResult(boolean success, String message) {
        super(success, message);
    }

    public GenericResult(boolean success, String message, T data) {
        super(success, message);
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
