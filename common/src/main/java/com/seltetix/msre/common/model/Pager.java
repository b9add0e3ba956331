/*
 * Holds one page query: page number, rows per page, filter conditions, and a sort map from field
 * to direction. Everything is set once in the constructor and returned as given, with no range or
 * null checks. There are no setters, so a Pager cannot be changed after it is built.
 */
package com.seltetix.msre.common.model;

import java.util.List;
import java.util.Map;

/**
 * 分页查询：过滤参数、排序（字段 -> "0" 升序，其他降序）、页码与每页行数
 */
public class Pager {

    private int page;

    private int rows;

    private List<Param> paramList;

    private Map<String, String> sorterMap;

    public Pager(int page, int rows, List<Param> paramList, Map<String, String> sorterMap) {
        this.page = page;
        this.rows = rows;
        this.paramList = paramList;
        this.sorterMap = sorterMap;
    }

    public int getPage() {
        return page;
    }

    public int getRows() {
        return rows;
    }

    public List<Param> getParamList() {
        return paramList;
    }

    public Map<String, String> getSorterMap() {
        return sorterMap;
    }
}
