/*
 * Remote-call result that adds a code and its own errorMsg field; getErrorMsg returns that field
 * instead of deriving it from success.
 */
package com.seltetix.msre.common.model;

/**
 * 远程服务调用结果，由远端返回的 JSON 解析而来
 */
public class SeltetixResult extends GenericResult<Object> {

    private String code;

    private String errorMsg;

    public SeltetixResult() {
    }

    public SeltetixResult(boolean success, String message) {
        super(success, message);
        // Follows the base rule: errorMsg is the message only on failure, otherwise null.
        this.errorMsg = success ? null : message;
    }

    public SeltetixResult(boolean success, String message, String code, String errorMsg) {
        super(success, message);
        this.code = code;
        // Here errorMsg is stored as given, so it may be set on success or differ from message.
        this.errorMsg = errorMsg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
