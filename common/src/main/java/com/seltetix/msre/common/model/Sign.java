/*
 * Comparison operators and the SQL text each one emits; for example, LK gives LIKE, and NUL gives
 * IS NULL, which takes no value.
 */
package com.seltetix.msre.common.model;

/**
 * 查询条件的比较符
 */
public enum Sign {
    EQ("="), LK("LIKE"), NUL("IS NULL"), IN("IN"), GET(">="), LET("<=");

    private final String sign;

    Sign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
