/*
 * Builds one instance of a class from a row given as a column-to-value map, using the column list
 * that an EntityProcessor derives and caches for that class. For each listed field whose column
 * key is present with a non-null value, it calls the public setter derived from the field name,
 * turning text flags into booleans for Boolean wrapper fields.
 */
package com.seltetix.msre.database.convertor;

import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.metadata.meta.ColumnField;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class BeanConverter {

    /**
     * Must be set, through the constructor or the setter, before mapToBean runs, because every
     * call reads the field list from it.
     */
    private EntityProcessor metaProcessor;

    public BeanConverter() {

    }

    public BeanConverter(EntityProcessor metaProcessor) {
        this.metaProcessor = metaProcessor;
    }

    public Object mapToBean(Map<String, Object> map, Class<?> pojoClass) throws Exception {
        if (null == map || map.isEmpty()) {
            throw new Exception("Map of Object Meta value is null");
        }
        // 获得pojoClass的字段
        List<ColumnField> fields = metaProcessor.loadColumnField(pojoClass);
        // 以pojoClass的字段为准，获得Map中的对应的值,执行set方法设入对应的值
        if (Lists.isEmpty(fields)) {
            throw new Exception("PojoClass has no fields");
        }
        // Needs an accessible no-argument constructor; fields whose columns are absent or null
        // keep whatever that constructor leaves.
        Object result = pojoClass.newInstance();
        String columnName = null;
        Object value = null;
        String fieldName = null;
        String methodName = null;
        Method method = null;
        int absentFieldNum = 0;
        for (ColumnField field : fields) {
            columnName = field.getColumnName();
            // 当Map中的key中不包含字段名时不执行访问运算；containsKey 让不区分大小写的行 Map 按列名找到值
            if (!map.containsKey(columnName)) {
                absentFieldNum++;
                continue;
            }
            value = map.get(columnName);
            // 当为null时不做set
            if (null == value) {
                continue;
            }
            fieldName = field.getFieldName();
            // A field named userName gives setUserName, looked up with the field's exact type, so
            // a setter taking another type is not found and getMethod throws
            // NoSuchMethodException.
            methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            method = pojoClass.getMethod(methodName, field.getType());
            // "0" gives false. Any other text goes through Boolean.valueOf, so "true" in any case
            // and "1" give true.
            if (field.getType().equals(Boolean.class)) {
                if (!value.toString().equals("0")) {
                    if (Boolean.valueOf(value.toString()) || value.toString().equals("1")) {
                        method.invoke(result, true);
                    } else {
                        method.invoke(result, false);
                    }
                } else {
                    method.invoke(result, false);
                }
            } else {
                // The value is passed without conversion, so its runtime type must fit the
                // setter's parameter or invoke throws.
                method.invoke(result, value);
            }
        }
        // Only missing keys count here; with fields a and b and a map holding null under a, one of
        // two is absent, so a bean with nothing set is returned.
        if (absentFieldNum == fields.size()) {
            throw new Exception("All fields of the given class is absent in the map keySet");
        }
        return result;
    }

    public EntityProcessor getMetaProcessor() {
        return metaProcessor;
    }

    public void setMetaProcessor(EntityProcessor metaProcessor) {
        this.metaProcessor = metaProcessor;
    }

}
