/*
 * Logical join between query conditions; getRelation returns the constant name, AND or OR.
 */
package com.seltetix.msre.common.enums;

/**
 * 查询条件之间的关系
 */
public enum Relation {
    AND, OR;

    public String getRelation() {
        return name();
    }
}
