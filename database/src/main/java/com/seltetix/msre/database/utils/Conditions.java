/*
 * Collects query conditions grouped by relation and renders them as a WHERE clause string. Callers
 * chain add calls, then call build to get the text. Each add creates the map on first use and
 * skips a condition whose column and sign already sit in the same relation group. Within a group,
 * conditions are joined by that group's relation; when there are several groups, each is wrapped
 * in parentheses and the groups are joined with AND. Equality and hashing depend only on the
 * grouped map.
 */
package com.seltetix.msre.database.utils;

import com.seltetix.msre.common.enums.Relation;
import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.database.convertor.EntityProcessor;
import com.seltetix.msre.metadata.meta.ColumnField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 数据库操作语句生成工具
 *
 */
public class Conditions {

    /**
     * The always-true 1=1 lets build put condition text straight after a fixed AND, with no
     * special case for the first condition.
     */
    public static final String WHERE = "WHERE 1=1 AND ";

    private Map<Relation, List<Condition>> data;

    public Conditions add(Relation relation, ColumnField field, Sign sign) {
        if (null == data) {
            // Created on the first add, so an instance made with the no-arg constructor holds null
            // data until then.
            data = new HashMap<>(3);
        }
        List<Condition> conditions;

        if (data.containsKey(relation)) {
            conditions = data.get(relation);
            // A repeat of the same column and sign within this relation is ignored. Optional.of
            // throws NullPointerException if the field is null.
            if (exist(conditions, Optional.of(field), sign)) {
                return this;
            }
        } else {
            conditions = new ArrayList<>();
        }

        conditions.add(new Condition(field, sign));
        data.put(relation, conditions);
        return this;
    }

    public Conditions add(Relation relation, String field, Sign sign) {
        // The column name comes from EntityProcessor.fieldToColumn and the type is Object, so only
        // the name and the sign shape the condition.
        ColumnField columnField = new ColumnField(field, EntityProcessor.fieldToColumn(field), false, true, true, false,
                Object.class);
        return add(relation, columnField, sign);
    }

    public String build() {
        if (null != data && !data.isEmpty()) {
            StringBuilder builder = new StringBuilder(WHERE);
            // A single group needs no parentheses: one group with conditions a and b gives WHERE
            // 1=1 AND a, then the group's relation, then b.
            if (data.keySet().size() == 1) {
                Relation relation = data.keySet().iterator().next();
                List<Condition> conditions = data.get(relation);
                builder.append(sameRelation(relation, conditions));
                return builder.toString();
            }

            Iterator<Relation> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                Relation relation = iterator.next();
                List<Condition> conditions = data.get(relation);
                // Two groups such as {a, b} and {c, d} give WHERE 1=1 AND (a … b) AND (c … d).
                // Groups follow HashMap iteration order, not the order they were added.
                builder.append("(").append(sameRelation(relation, conditions)).append(")");
                //添加and
                if (iterator.hasNext()) {
                    builder.append(" ").append(Relation.AND.getRelation()).append(" ");
                }
            }
            return builder.toString();
        }

        // Null or empty data returns an empty string rather than a bare WHERE prefix.
        return "";
    }

    public static Condition simple(ColumnField field, Sign sign) {
        return new Condition(field, sign);
    }

    public static Condition simple(String field, Sign sign) {
        ColumnField columnField = new ColumnField(field, EntityProcessor.fieldToColumn(field), false, true, true, false,
                Object.class);
        return simple(columnField, sign);
    }

    private String sameRelation(Relation relation, List<Condition> conditions) {
        StringBuilder builder = new StringBuilder();
        for (Condition condition : conditions) {
            builder.append(condition.build());
            //添加关系
            if (conditions.indexOf(condition) != conditions.size() - 1) {
                builder.append(" ").append(relation.getRelation()).append(" ");
            }
        }
        return builder.toString();
    }

    private boolean exist(List<Condition> conditions, Optional<ColumnField> field, Sign sign) {
        if (field.isPresent()) {
            if (Lists.isEmpty(conditions)) {
                return false;
            }
            for (Condition condition : conditions) {
                // Column names are compared ignoring case and signs with equals, so two field
                // names that map to one column count as duplicates.
                if (condition.getField().getColumnName().equalsIgnoreCase(field.get().getColumnName()) && condition.getSign().equals(sign)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public Map<Relation, List<Condition>> getData() {
        return this.data;
    }

    public void setData(Map<Relation, List<Condition>> data) {
        this.data = data;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Conditions)) return false;
        Conditions other = (Conditions) o;
        if (!other.canEqual(this)) return false;
        Object thisData = this.getData();
        Object otherData = other.getData();
        if (thisData == null ? otherData != null : !thisData.equals(otherData)) return false;
        return true;
    }

    /**
     * Lets equals reject subclasses that override canEqual, which keeps equality symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Conditions;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object data = this.getData();
        result = result * PRIME + (data == null ? 43 : data.hashCode());
        return result;
    }

    public String toString() {
        return "Conditions(data=" + this.getData() + ")";
    }

    public Conditions() {
    }

    public Conditions(Map<Relation, List<Condition>> data) {
        this.data = data;
    }
}
