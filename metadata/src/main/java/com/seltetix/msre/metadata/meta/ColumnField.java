/*
 * Plain mutable holder describing how one entity field maps to a table column: field and column
 * names, a pk flag, insert, update and ignore flags, and the field's Java type. It has no logic of
 * its own. The no-argument constructor leaves insert and update true and pk and ignore false,
 * while the full constructor sets all seven fields exactly as given.
 */
package com.seltetix.msre.metadata.meta;

/**
 * 实体字段与数据库列的对应信息；insert 和 update 默认为 true，只有注解会把它们清除
 */
public class ColumnField {

    private String fieldName;

    private String columnName;

    private boolean pk;

    /**
     * The true default applies only to the no-argument constructor; the seven-argument one
     * overwrites it with whatever it is passed.
     */
    private boolean insert = true;

    private boolean update = true;

    private boolean ignore;

    private Class<?> type;

    public ColumnField() {
    }

    public ColumnField(String fieldName, String columnName, boolean pk, boolean insert, boolean update, boolean ignore,
                       Class<?> type) {
        this.fieldName = fieldName;
        this.columnName = columnName;
        this.pk = pk;
        this.insert = insert;
        this.update = update;
        this.ignore = ignore;
        this.type = type;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public boolean isInsert() {
        return insert;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }
}
