/*
 * Renders one SQL condition from a column and a sign. The column name doubles as the named
 * parameter, and the sign decides whether a placeholder follows and whether it is wrapped in
 * parentheses.
 */
package com.seltetix.msre.database.utils;

import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.metadata.meta.ColumnField;

/**
 * 单个查询条件；列名同时是参数名，如 id = :id，IS NULL 不带参数
 */
public class Condition {

    private final ColumnField field;

    private final Sign sign;

    public Condition(ColumnField field, Sign sign) {
        this.field = field;
        this.sign = sign;
    }

    public ColumnField getField() {
        return field;
    }

    public Sign getSign() {
        return sign;
    }

    public String build() {
        String column = field.getColumnName();
        // For column age: NUL gives "age IS NULL", IN gives "age IN (:age)", and GET gives "age >=
        // :age".
        switch (sign) {
            case NUL:
                return column + " " + sign.getSign();
            case IN:
                return column + " " + sign.getSign() + " (:" + column + ")";
            default:
                return column + " " + sign.getSign() + " :" + column;
        }
    }
}
