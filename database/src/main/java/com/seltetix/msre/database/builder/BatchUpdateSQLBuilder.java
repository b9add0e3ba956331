/*
 * Builds a MySQL upsert: an INSERT of the key plus chosen columns, followed by ON DUPLICATE KEY
 * UPDATE col=VALUES(`col`) for those columns. buildPrefix gives the head, and buildValues gives
 * the tuples followed by the update clause, so the caller places the head first. In the head and
 * in every tuple the key comes first. The other columns follow in columnFields order: those not
 * flagged isPk, flagged isUpdate, and whose field name passes Arrays.exits against the fields
 * array. The three loops apply the same test so positions match. Objects are read through a
 * fastjson round trip.
 */
package com.seltetix.msre.database.builder;

import com.alibaba.fastjson.JSONObject;
import com.seltetix.msre.common.utils.Arrays;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.metadata.meta.ColumnField;
import com.seltetix.msre.metadata.meta.PKStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.util.StringUtils;

public class BatchUpdateSQLBuilder implements BatchSQLBuilder {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private PKStrategy strategy;

    private List<ColumnField> columnFields;

    private String tableName;

    /**
     * Field names chosen for update, set by processFields in the constructor.
     */
    private String[] fields;

    /**
     * Key column written first in each tuple and in the head; columns flagged isPk never enter the
     * update clause.
     */
    private ColumnField pk;

    public BatchUpdateSQLBuilder(PKStrategy strategy, List<ColumnField> columnFields, String tableName, String[] fields,
                                 ColumnField pk) {
        this.strategy = strategy;
        this.columnFields = columnFields;
        this.tableName = tableName;
        this.pk = pk;
        // processFields reads columnFields, so it must run after that field is assigned.
        processFields(fields);
    }

    @Override
    public String buildValues(List<?> objects) {
        if (Lists.isEmpty(objects)) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (Object object : objects) {
            if (null == object) {
                continue;
            }
            JSONObject objectJson = JSONObject.parseObject(JSONObject.toJSONString(object));
            if (objectJson.isEmpty()) {
                continue;
            }
            buffer.append("(");
            // The key is quoted only when its JSON value is a String, and empty text becomes null;
            // a missing key writes null and any other value its toString.
            if (objectJson.get(pk.getFieldName()) instanceof String) {
                buffer.append(aroundQuotation(objectJson.getString(pk.getFieldName()))).append(",");
            } else if (null == objectJson.get(pk.getFieldName())) {
                buffer.append("null").append(",");
            } else {
                buffer.append(objectJson.get(pk.getFieldName()).toString()).append(",");
            }
            String field = null;
            for (ColumnField columnField : columnFields) {
                if (columnField.isPk() || !columnField.isUpdate()) {
                    continue;
                }
                field = columnField.getFieldName();
                // Columns whose field fails Arrays.exits against the fields array are left out,
                // exactly as in the head and the update clause.
                if (!Arrays.exits(field, getFields())) {
                    continue;
                }
                if (columnField.getType().equals(String.class)) {
                    buffer.append(aroundQuotation(objectJson.getString(field))).append(",");
                } else if (columnField.getType().equals(Date.class)) {
                    if (null == objectJson.getDate(field)) {
                        buffer.append("null").append(",");
                    } else {
                        buffer.append(aroundQuotation(dateFormat.format(objectJson.getDate(field)))).append(",");
                    }
                } else {
                    buffer.append(objectJson.get(field)).append(",");
                }
            }
            buffer.delete(buffer.length() - 1, buffer.length());
            buffer.append("),");
        }
        buffer.delete(buffer.length() - 1, buffer.length());
        // The update clause is built once after all tuples; VALUES(`col`) takes the value that a
        // row's own tuple proposed for that column.
        buffer.append(" ON DUPLICATE KEY UPDATE ");
        StringBuffer updateFieldBuffer = new StringBuffer();
        for (ColumnField columnField : columnFields) {
            if (columnField.isPk() || !columnField.isUpdate()) {
                continue;
            }
            String field = columnField.getFieldName();
            if (!Arrays.exits(field, getFields())) {
                continue;
            }
            updateFieldBuffer.append(columnField.getColumnName()).append("=VALUES(`").append(columnField.getColumnName())
                    .append("`),");
        }
        // Removes the comma after the last col=VALUES(`col`) pair.
        updateFieldBuffer.delete(updateFieldBuffer.length() - 1, updateFieldBuffer.length());
        buffer.append(updateFieldBuffer);
        return buffer.toString();
    }

    @Override
    public String buildPrefix() {
        StringBuffer buffer = new StringBuffer();
        // Names are wrapped in backticks: the buffer starts with a backtick, each name adds
        // backtick, comma, backtick, and the two deletes strip the trailing backtick and comma.
        // Trace: key id and column name give `id`,`name`,` which becomes `id`,`name`.
        StringBuffer columns = new StringBuffer("`");
        columns.append(pk.getColumnName()).append("`,`");
        for (ColumnField columnFiled : columnFields) {
            if (!columnFiled.isUpdate() || columnFiled.isPk()
                    || !Arrays.exits(columnFiled.getFieldName(), getFields())) {
                continue;
            }
            columns.append(columnFiled.getColumnName()).append("`,`");
        }
        columns.deleteCharAt(columns.length() - 1);
        columns.deleteCharAt(columns.length() - 1);
        buffer.append("insert into ").append(tableName).append(" (");
        buffer.append(columns);
        buffer.append(") values ");
        return buffer.toString();
    }

    /**
     * When Arrays.isEmpty(fields) holds, every field flagged isUpdate is used, the key included if
     * flagged; the isPk tests still keep the key out of the update columns. A given non-empty
     * array is kept as is and is not checked against columnFields.
     */
    private void processFields(String[] fields) {
        List<String> updateFileds = new ArrayList<>();
        if (Arrays.isEmpty(fields)) {
            for (ColumnField columnField : columnFields) {
                if (columnField.isUpdate()) {
                    updateFileds.add(columnField.getFieldName());
                }
            }
            this.fields = new String[updateFileds.size()];
            for (int i = 0; i < updateFileds.size(); i++) {
                this.fields[i] = updateFileds.get(i);
            }
        } else {
            this.fields = fields;
        }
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

    public String[] getFields() {
        return fields;
    }

    /**
     * Replaces the list directly, skipping the default that processFields applies to an empty
     * array.
     */
    public void setFields(String[] fields) {
        this.fields = fields;
    }

}
