/*
 * Rejects text containing a semicolon, a double dash, or the start of a block comment, by failing
 * Spring's Assert.isTrue with the given message.
 */
package com.seltetix.msre.database.validator;

import java.util.Map;

import org.springframework.util.Assert;

/**
 * 拒绝带语句分隔符或注释的 SQL 与参数
 */
public class InjectionAssert {

    private static final String[] RISKS = {";", "--", "/*"};

    public static void assertValidate(String sql, String message) {
        // Null text passes without any check.
        if (null == sql) {
            return;
        }
        for (String risk : RISKS) {
            Assert.isTrue(!sql.contains(risk), message);
        }
    }

    public static void assertValidate(Map<String, Object> params, String message) {
        // Only String values are checked; numbers and other objects pass through.
        for (Object value : params.values()) {
            if (value instanceof String) {
                assertValidate((String) value, message);
            }
        }
    }
}
