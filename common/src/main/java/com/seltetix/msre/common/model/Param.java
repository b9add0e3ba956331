/*
 * One node of a query condition tree. A leaf holds a field-to-value map and a comparison sign; a
 * group holds child params. Either kind carries the relation that joins it to the condition before
 * it.
 */
package com.seltetix.msre.common.model;

import com.seltetix.msre.common.enums.Relation;

import java.util.List;
import java.util.Map;

/**
 * 查询参数：字段与值、比较符、与前一条件的关系；子查询参数由一组参数组成
 */
public class Param {

    private Map<String, Object> param;

    private Sign sign;

    private Relation relation;

    private List<Param> subParams;

    public Param(Map<String, Object> param, Sign sign, Relation relation) {
        this.param = param;
        this.sign = sign;
        this.relation = relation;
    }

    public Param(List<Param> subParams, Relation relation) {
        this.subParams = subParams;
        this.relation = relation;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public Sign getSign() {
        return sign;
    }

    public Relation getRelation() {
        return relation;
    }

    /**
     * Only a group with at least one child reports true. A leaf, or a group built with a null or
     * empty list, reports false.
     */
    public boolean isSub() {
        return null != subParams && !subParams.isEmpty();
    }

    public List<Param> getSubParams() {
        return subParams;
    }
}
