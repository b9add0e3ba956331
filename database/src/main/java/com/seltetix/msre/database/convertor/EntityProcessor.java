/*
 * Derives table, column, primary key and ignore metadata for entity classes from their annotations
 * and field names, and sets key values by reflection. loadColumnField is the central step: it
 * builds one ColumnField per declared field, also taking the parent's fields when the grandparent
 * is Generic, and stores the list in the SqlCache under the class name. Later calls, and the key
 * lookups built on it, reuse that list. Names without an explicit annotation become snake_case
 * through fieldToColumn.
 */
package com.seltetix.msre.database.convertor;

import com.seltetix.msre.common.utils.Arrays;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.database.cache.SqlCache;
import com.seltetix.msre.metadata.annotations.Column;
import com.seltetix.msre.metadata.annotations.Ignore;
import com.seltetix.msre.metadata.annotations.IgnoreAll;
import com.seltetix.msre.metadata.annotations.IgnoreInsert;
import com.seltetix.msre.metadata.annotations.IgnoreUpdate;
import com.seltetix.msre.metadata.annotations.PK;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.bean.Generic;
import com.seltetix.msre.metadata.emuns.IgnoreCategory;
import com.seltetix.msre.metadata.meta.ColumnField;
import com.seltetix.msre.metadata.meta.PKStrategy;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class EntityProcessor {

    /**
     * Holds the column lists keyed by class name, read and filled by loadColumnField.
     */
    SqlCache cache;

    public EntityProcessor () {
        cache = SqlCache.instance();
    }

    public PKStrategy getPkStrategy(Object obj) {
        return getPkStrategy(obj.getClass());
    }

    public PKStrategy getPkStrategy(Class<?> clazz) {
        // 默认主键策略为SELF
        PKStrategy strategy = PKStrategy.SELF;
        Field[] fields = clazz.getDeclaredFields();
        if (isInherited(clazz)) {
            Field[] superFields = clazz.getSuperclass().getDeclaredFields();
            strategy = getStrategy(superFields);
        }
        // 父类未声明主键策略时取子类的
        if (PKStrategy.SELF.equals(strategy)) {
            strategy = getStrategy(fields);
        }
        return strategy;
    }

    /**
     * Only the first field flagged as key receives pk, through its setter typed as the field. pk
     * must fit that type or invoke throws, and a class without a key field is left unchanged.
     */
    public void setPk(Object obj,Serializable pk) throws Exception {
        List<ColumnField> fields = loadColumnField(obj.getClass());
        if (Lists.isEmpty(fields)) {
            return;
        }
        for (ColumnField field:fields) {
            if (!field.isPk()) {
                continue;
            }
            String fieldName = field.getFieldName();
            String methodName = "set" + fieldName.substring(0, 1).toUpperCase() +
                    fieldName.substring(1);
            Method method = obj.getClass().getMethod(methodName,
                    field.getType());
            method.invoke(obj,pk);
            break;
        }
    }

    /**
     * A list is built once per class name and every later call returns the cached one. Every field
     * becomes a ColumnField; the annotations below only set flags, so ignored fields stay in the
     * list.
     */
    public List<ColumnField> loadColumnField(Class<?> clazz) {
        List<ColumnField> columnFields = null;
        // columnFields缓存
        if (null == cache.getEntityCache().get(clazz.getName())) {
            columnFields = new ArrayList<>();
            // Only one level of inheritance is added, and parent fields come first, which also
            // puts parent key columns first in loadPk.
            List<Field> totalFields= new ArrayList<>();
            // 加入父类的元素
            if (null != clazz.getSuperclass() && null != clazz.getSuperclass().getSuperclass() &&
                    clazz.getSuperclass().getSuperclass().equals(Generic.class)){
                Field[] superFields = clazz.getSuperclass().getDeclaredFields();
                if(superFields.length > 0){
                    for(Field field : superFields){
                        totalFields.add(field);
                    }
                }
            }
            // 加入子类的元素
            Field[] fields = clazz.getDeclaredFields();
            for(Field field : fields){
                totalFields.add(field);
            }
            for (Field field:totalFields) {
                ColumnField columnField = new ColumnField();
                columnField.setFieldName(field.getName());
                // 设置字段对应的列名
                if(field.isAnnotationPresent(Column.class)){
                    String value = field.getAnnotation(Column.class).value();
                    // An @Column with a null or empty value falls back to the derived name, so
                    // createTime becomes create_time.
                    if (StringUtils.isEmpty(value)) {
                        columnField.setColumnName(fieldToColumn(field.getName()));
                    } else {
                        columnField.setColumnName(value);
                    }
                } else {
                    columnField.setColumnName(fieldToColumn(field.getName()));
                }
                // 设置是否为主键字段
                if(field.isAnnotationPresent(PK.class)){
                    columnField.setPk(true);
                }
                // 设置是否为操作忽略插入字段标识
                if(field.isAnnotationPresent(IgnoreInsert.class)){
                    columnField.setInsert(false);
                }
                // 设置是否为操作忽略更新字段标识
                if(field.isAnnotationPresent(IgnoreUpdate.class)){
                    columnField.setUpdate(false);
                }
                // @Ignore 的类型 INSERT、UPDATE、ALL 与 IgnoreInsert、IgnoreUpdate、IgnoreAll 同义
                if(field.isAnnotationPresent(Ignore.class)){
                    IgnoreCategory category = field.getAnnotation(Ignore.class).category();
                    // Each flag is kept only when the category names the other operation, and the
                    // && keeps an earlier @IgnoreInsert or @IgnoreUpdate false.
                    columnField.setInsert(columnField.isInsert() && IgnoreCategory.UPDATE.equals(category));
                    columnField.setUpdate(columnField.isUpdate() && IgnoreCategory.INSERT.equals(category));
                    columnField.setIgnore(IgnoreCategory.ALL.equals(category));
                }
                // 设置是否为操作忽略所有字段标识
                if(field.isAnnotationPresent(IgnoreAll.class)){
                    columnField.setInsert(false);
                    columnField.setUpdate(false);
                    columnField.setIgnore(true);
                }
                columnField.setType(field.getType());
                columnFields.add(columnField);
            }
            cache.getEntityCache().put(clazz.getName(),columnFields);
        } else {
            columnFields=cache.getEntityCache().get(clazz.getName());
        }
        return columnFields;
    }

    public String loadTableName(Class<?> clazz){
        if(clazz.isAnnotationPresent(Table.class)){
            Table table = clazz.getAnnotation(Table.class);
            return table.value();
        }
        return fieldToColumn(clazz.getSimpleName());
    }

    /**
     * Holds the column names of all key fields in list order, and is empty when there are none.
     */
    public List<String> loadPk(Class<?> clazz) {
        List<String> pkList = new ArrayList<>();
        List<ColumnField> columnFieldList = loadColumnField(clazz);
        if (columnFieldList.isEmpty()) {
            return pkList;
        }
        for (ColumnField columnField:columnFieldList) {
            if (columnField.isPk()) {
                pkList.add(columnField.getColumnName());
            }
        }
        return pkList;
    }

    public String loadSinglePk(Class<?> clazz) {
        List<String> pkList = loadPk(clazz);
        // Null both when there is no key and when there is a composite key, so a name comes back
        // only for a single-column key.
        return pkList.size() == 1 ? pkList.get(0) : null;
    }

    private PKStrategy getStrategy(Field[] fields){
        if (Arrays.isEmpty(fields)) {
            return PKStrategy.SELF;
        }

        for (Field field : fields) {
            if (field.isAnnotationPresent(PK.class)) {
                return field.getAnnotation(PK.class).value();
            }
        }
        return PKStrategy.SELF;
    }

    private boolean isInherited(Class<?> clazz) {
        return null != clazz.getSuperclass() &&
                null != clazz.getSuperclass().getSuperclass() &&
                clazz.getSuperclass().getSuperclass().equals(Generic.class);
    }

    // 驼峰字段名转为下划线列名
    public static String fieldToColumn(String filed) {
        // Null or empty input gives an empty string.
        if(StringUtils.isEmpty(filed)) {
            return "";
        }
        StringBuilder builder=new StringBuilder(filed);
        int count=0;
        builder.replace(0, 1, (filed.charAt(0)+"").toLowerCase());
        for(int i=1;i<filed.length();i++){
            char c=filed.charAt(i);
            if(c>='A'&&c<='Z') {
                builder.replace(i+count, i+count+1, (c+"").toLowerCase());
                builder.insert(i+count, "_");
                count++;
            }
        }
        return builder.toString();
    }
}
