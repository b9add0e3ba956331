/*
 * Builds a multi-row INSERT for one table from a list of objects, in two parts that a caller
 * joins: buildPrefix gives the head with the column list, and buildValues gives the value tuples.
 * Both walk columnFields in list order. The tuples only line up with the column list when both
 * skip the same columns. Each object goes through a fastjson round trip, and its values are read
 * by field name and written as SQL literals. Strings and formatted dates are quoted with
 * QueryBuilder.quoteLiteral.
 */
package com.seltetix.msre.database.builder;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.utils.KeyGenerator;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.metadata.meta.ColumnField;
import com.seltetix.msre.metadata.meta.PKStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

public class BatchInsertSQLBuilder implements BatchSQLBuilder {

    private PKStrategy strategy;

    private List<ColumnField> columnFields;

    private String tableName;

    /**
     * One formatter per builder renders Date fields as yyyy-MM-dd HH:mm:ss; SimpleDateFormat keeps
     * mutable state, so one builder instance should not format from several threads at once.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BatchInsertSQLBuilder(PKStrategy strategy, List<ColumnField> columnFields, String tableName) {
        this.strategy = strategy;
        this.columnFields = columnFields;
        this.tableName = tableName;
    }

    /**
     * Returns null, not an empty string, when Lists.isEmpty(objects) holds; otherwise it returns
     * the tuples joined by commas, e.g. ('a',1),('b',2), to follow buildPrefix.
     */
    @Override
    public String buildValues(List<?> objects) {
        if (Lists.isEmpty(objects)) {
            return null;
        }
        return buildInsertValues(objects);
    }

    private String buildInsertValues(List<?> objects) {
        if (Lists.isEmpty(objects)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (Object object : objects) {
            // Null items, and items that serialize to no properties, produce no tuple.
            if (null == object) {
                continue;
            }
            // Serializing to a JSON string and parsing it back turns any bean or map into a
            // JSONObject keyed by property name, which is how getFieldName values are looked up
            // below.
            JSONObject objectJson = JSONObject.parseObject(JSONObject.toJSONString(object));
            if (objectJson.isEmpty()) {
                continue;
            }
            buffer.append("(");
            String field = null;
            for (ColumnField columnField : columnFields) {

                // AUTO keys get no value here, as they get no column in buildPrefix.
                if (columnField.isPk() && PKStrategy.AUTO.equals(strategy)) {
                    continue;
                }
                // A UUID key gets a fresh quoted KeyGenerator.uuid() per row; this check runs
                // before the isInsert test.
                if (columnField.isPk() && PKStrategy.UUID.equals(strategy)) {
                    buffer.append(aroundQuotation(KeyGenerator.uuid())).append(",");
                    continue;
                }
                if (!columnField.isInsert()) {
                    continue;
                }
                field = columnField.getFieldName();
                // Null or empty text becomes the bare keyword null rather than ''.
                if (columnField.getType().equals(String.class)) {
                    buffer.append(aroundQuotation(objectJson.getString(field))).append(",");
                } else if (columnField.getType().equals(Date.class)) {
                    if (null == objectJson.getDate(field)) {
                        buffer.append("null").append(",");
                    } else {
                        buffer.append(aroundQuotation(dateFormat.format(objectJson.getDate(field)))).append(",");
                    }
                } else {
                    // Other types are written unquoted by their string form, e.g. 42 or true, and
                    // a missing property appends null.
                    buffer.append(objectJson.get(field)).append(",");
                }
            }
            // Drops the comma after the tuple's last value before closing it; the delete after the
            // loop drops the comma after the last tuple.
            buffer.delete(buffer.length() - 1, buffer.length());
            buffer.append("),");
        }
        buffer.delete(buffer.length() - 1, buffer.length());
        return buffer.toString();
    }

    @Override
    public String buildPrefix() {
        StringBuffer buffer = new StringBuffer();
        StringBuffer columns = new StringBuffer();
        for (ColumnField columnFiled : columnFields) {
            if (!columnFiled.isInsert() || (columnFiled.isPk() && strategy.equals(PKStrategy.AUTO))) {
                continue;
            }
            columns.append(columnFiled.getColumnName()).append(",");
        }
        columns.deleteCharAt(columns.length() - 1);
        buffer.append("insert into ").append(tableName).append(" (");
        buffer.append(columns);
        buffer.append(") values ");
        return buffer.toString();
    }

    private String aroundQuotation(String value) {
        if (StringUtils.isEmpty(value)) {
            return "null";
        }
        // backslashes and single quotes inside the value are escaped so the literal stays closed
        return QueryBuilder.quoteLiteral(value);
    }

    public PKStrategy getStrategy() {
        return strategy;
    }

    /**
     * Changing strategy, columns or table between buildPrefix and buildValues makes the head and
     * the tuples disagree.
     */
    public void setStrategy(PKStrategy strategy) {
        this.strategy = strategy;
    }

    public List<ColumnField> getColumnFields() {
        return columnFields;
    }

    public void setColumnFields(List<ColumnField> columnFields) {
        this.columnFields = columnFields;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
