/*
 * Converts maps to entities through a BeanConverter with its own EntityProcessor, casting each
 * result to T without a check; mapToList keeps the input order.
 */
package com.seltetix.msre.database.convertor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * 基于Map转换<br>
 */
public class EntityConvertor<T> {

    private BeanConverter converter;

    public EntityConvertor() {
        this.converter = new BeanConverter(new EntityProcessor());
    }

    public T mapToEntity(Map<String, Object> map, Class<?> pojoClass) throws Exception {
        return (T) converter.mapToBean(map, pojoClass);
    }

    public List<T> mapToList(List<Map<String, Object>> mapList, Class<?> pojoClass) throws Exception {
        // Spring's Assert throws IllegalArgumentException for a null or empty list or a null
        // class, and one failing row aborts the whole list.
        Assert.notEmpty(mapList, "元数据列表为空！");
        Assert.notNull(pojoClass, "实体类型为空！");
        List<T> entityList = new ArrayList<>();
        for (Map<String, Object> metaMap : mapList) {
            entityList.add(mapToEntity(metaMap, pojoClass));
        }
        return entityList;
    }
}
