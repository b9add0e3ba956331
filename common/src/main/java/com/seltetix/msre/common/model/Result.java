/*
 * Base outcome type: a success flag and a message, built through a constructor, the setters, or
 * the SUCCESS and FAILED factories.
 */
package com.seltetix.msre.common.model;

/**
 * 操作结果：是否成功以及说明信息
 */
public class Result {

    private boolean success;

    private String message;

    public Result() {
    }

    public Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static Result SUCCESS(String message) {
        return new Result(true, message);
    }

    public static Result FAILED(String message) {
        return new Result(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Always the negation of isSuccess. A Result from the no-argument constructor therefore starts
     * as failed, with a null message.
     */
    public boolean isFailed() {
        return !success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The failure text; a successful result has none.
     */
    public String getErrorMsg() {
        return success ? null : message;
    }
}
