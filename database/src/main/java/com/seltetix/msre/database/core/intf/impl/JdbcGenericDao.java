package com.seltetix.msre.database.core.intf.impl;

import com.seltetix.msre.common.model.Pager;
import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.builder.ParamBuilder;
import com.seltetix.msre.database.builder.QueryBuilder;
import com.seltetix.msre.database.builder.SQLBuilder;
import com.seltetix.msre.database.convertor.BeanConverter;
import com.seltetix.msre.database.convertor.EntityProcessor;
import com.seltetix.msre.database.core.intf.GenericDao;
import com.seltetix.msre.database.engine.DataEngine;
import com.seltetix.msre.database.engine.JdbcEngine;
import com.seltetix.msre.database.utils.Condition;
import com.seltetix.msre.database.utils.Conditions;
import com.seltetix.msre.metadata.bean.GenericEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Generic JDBC DAO. All work goes to a JdbcEngine built in afterPropertiesSet, so no method may be
 * called before Spring has run it.
 */
@Repository
public class JdbcGenericDao<T extends GenericEntity, Pk extends Serializable> implements GenericDao<T, Pk>,
    InitializingBean {

    @Autowired
    public JdbcGenericDao(JdbcTemplate jdbcTemplate, NamedParameterJdbcTemplate npJdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        this.npJdbcTemplate = npJdbcTemplate;
    }

    /**
     * These four stay null until afterPropertiesSet; converter and engine are built from processor
     * and builder.
     */
    private SQLBuilder builder;
    private EntityProcessor processor;
    private BeanConverter converter;
    private DataEngine<T> engine;
    private final JdbcTemplate jdbcTemplate;
    private final NamedParameterJdbcTemplate npJdbcTemplate;

    /**
     * Timestamps the caller already set are kept; only missing ones get the current time. Two
     * separate new Date() calls are made, so the create and modify times can differ slightly.
     * deleted is always forced to false on insert.
     */
    private void preInsert(T t) {
        if (null == t.getGmtCreate()) {
            t.setGmtCreate(new Date());
        }
        if (null == t.getGmtModify()) {
            t.setGmtModify(new Date());
        }
        t.setDeleted(false);
    }

    /**
     * Empty input is left untouched, and the batch call gets it unchanged.
     */
    private void preInsert(List<T> list) {
        if (Lists.isEmpty(list)) {
            return;
        }
        for (T t : list) {
            preInsert(t);
        }
    }

    /**
     * gmtCreate is never touched on update, and deleted is always written back to false. gmtModify
     * is always refreshed, also on a loaded entity that already has one.
     */
    private void preUpdate(T t) {
        t.setGmtModify(new Date());
        t.setDeleted(false);
    }

    private void preUpdate(List<T> list) {
        if (Lists.isEmpty(list)) {
            return;
        }

        for (T t : list) {
            preUpdate(t);
        }
    }

    /**
     * 保存新实体到数据库
     *
     * @param t 待保存实体
     */
    @Override
    public void save(T t) throws Exception {
        preInsert(t);
        engine.save(t);
    }

    /**
     * 批量保存
     *
     * @param list      列表
     * @param batchsize 批量大小
     * @return 执行结果
     */
    @Override
    public boolean batchSave(List<T> list, Integer batchsize) throws Exception {
        preInsert(list);
        return engine.batchInsert(list, batchsize);
    }

    /**
     * 更新实体
     *
     * @param t 待更新实体
     * @return 执行结果
     */
    @Override
    public boolean update(T t) throws Exception {
        preUpdate(t);
        return engine.update(t);
    }

    /**
     * 更新实体
     *
     * @param t      待更新实体
     * @param fields 更新的字段
     * @return 执行结果
     */
    @Override
    public boolean update(T t, String[] fields) throws Exception {
        preUpdate(t);
        return engine.update(t, fields);
    }

    /**
     * 批量更新
     *
     * @param list      数据列表
     * @param batchsize 批量大小
     * @return 执行结果
     */
    @Override
    public boolean batchUpdate(List<T> list, Integer batchsize) throws Exception {
        preUpdate(list);
        return engine.batchUpdate(list, batchsize);
    }

    /**
     * 批量更新
     *
     * @param list      数据列表
     * @param fields    需要更新的字段
     * @param batchsize 批量大小
     * @return 执行结果
     */
    @Override
    public boolean batchUpdate(List<T> list, String[] fields, Integer batchsize) throws Exception {
        preUpdate(list);
        return engine.batchUpdate(list, fields, batchsize);
    }

    /**
     * 删除实体
     *
     * @param cls 实体class
     * @param pk  实体主键
     * @return 执行结果
     */
    @Override
    public boolean delete(Class<T> cls, Pk pk) throws Exception {
        return engine.delete(cls, pk);
    }

    /**
     * Soft delete: marks the row deleted and stamps gmt_modify instead of removing it. The key
     * column is always id here, whatever loadSinglePk reports, and the table must have is_deleted
     * and gmt_modify columns.
     */
    @Override
    public boolean remove(Class<T> cls, Pk pk) throws Exception {
        String tableName = processor.loadTableName(cls);
        String sql = "update " + tableName + " set is_deleted = true , gmt_modify = :gmtModify where id = :id";

        Map<String, Object> params = new HashMap<>(16, 0.75f);
        params.put("id", pk);
        params.put("gmtModify", new Date());

        int affectedRows = engine.execute(sql, params);
        // True only if at least one row matched the id.
        return affectedRows > 0;
    }

    /**
     * 直接执行sql
     *
     * @param sql sql语句
     */
    @Override
    public void execute(String sql) throws Exception {
        engine.execute(sql);
    }

    /**
     * Execute a SQL statement
     *
     * @param sql        SQL statement
     * @param dataParams query params
     * @return affected rows
     */
    @Override
    public int execute(String sql, Map<String, Object> dataParams) {
        return engine.execute(sql, dataParams);
    }

    /**
     * 对象数据查询
     *
     * @param cs        实体对象
     * @param condition 过滤条件
     * @param dataMap   数据
     * @return 实体对象
     */
    @Override
    public T queryForEntity(Class<T> cs, Condition condition, Map<String, Object> dataMap)
        throws Exception {
        // 1=1 lets the condition always be appended with AND. Named parameters in the condition
        // are bound from dataMap.
        String sql = builder.buildSelect(cs) + " WHERE 1=1 AND " + condition.build();
        List<Map<String, Object>> list = engine.list(sql, dataMap);
        // Spring Assert throws IllegalArgumentException, so no row or more than one row is an
        // error and never a null result.
        Assert.notEmpty(list, "数据不存在！");
        Assert.isTrue(list.size() == 1, "满足条件数据超过一条！");
        Map<String, Object> map = list.get(0);
        return (T) converter.mapToBean(map, cs);
    }

    /**
     * 获取实体
     *
     * @param cls 实体class
     * @param pk  主键
     * @return 业务实体
     */
    @Override
    public T get(Class<T> cls, Pk pk) throws Exception {
        // Single-column keys only. The map key is the column name, so the condition must use the
        // column name as its parameter name, e.g. column id binds from {id: pk}.
        String pkColumn = processor.loadSinglePk(cls);
        Condition condition = Conditions.simple(pkColumn, Sign.EQ);
        Map<String, Object> param = Maps.simpleMap(pkColumn, pk);

        // Unlike load, this throws when no row matches.
        return queryForEntity(cls, condition, param);
    }

    /**
     * 加载实体
     *
     * @param cls 实体class
     * @param pk  实体主键
     * @return 实体
     */
    @Override
    public T load(Class<T> cls, Pk pk) throws Exception {
        return (T) engine.load(cls, pk);
    }

    /**
     * 通过sql获取满足条件的数据列表
     *
     * @param sql sql语句
     * @return 语句执行结果
     */
    @Override
    public List<Map<String, Object>> list(String sql) throws Exception {
        return engine.list(sql, null);
    }

    @Override
    public List<T> page(Class<T> cls, Pager pager) throws Exception {
        String table = processor.loadTableName(cls);
        // Fails early with a clear message for classes that map to no table.
        if (StringUtils.isEmpty(table)) {
            throw new Exception("no such table exist!");
        }
        // The pager's filters follow with AND; QueryBuilder puts the LIKE wildcards into their values
        // before ParamBuilder binds them.
        StringBuffer buffer = new StringBuffer(builder.buildSelect(cls)).append(" WHERE 1=1");
        String sql = QueryBuilder.build(buffer.toString(), pager, "");
        return list(cls, sql, ParamBuilder.build(Optional.ofNullable(pager.getParamList())));
    }

    /**
     * 获取满足条件实体列表
     *
     * @param cls 实体类型
     * @param sql sql语句
     * @return sql执行结果
     */
    @Override
    public List<T> list(Class<T> cls, String sql) throws Exception {
        // No parameters are bound, so sql must contain no named placeholders.
        List<Map<String, Object>> metaList = engine.list(sql, null);
        List<T> list = new ArrayList<>();
        for (Map<String, Object> meta : metaList) {
            list.add((T) converter.mapToBean(meta, cls));
        }
        return list;
    }

    /**
     * 通过sql获取满足条件的数据列表
     *
     * @param sql    sql语句
     * @param params 语句参数
     * @return 语句执行结果
     */
    @Override
    public List<Map<String, Object>> list(String sql, Map<String, Object> params) throws Exception {
        return engine.list(sql, params);
    }

    /**
     * 获取满足条件实体列表
     *
     * @param cls    实体类型
     * @param sql    sql语句
     * @param params sql参数
     * @return sql执行结果
     */
    @Override
    public List<T> list(Class<T> cls, String sql, Map<String, Object> params) throws Exception {
        List<Map<String, Object>> metaList = list(sql, params);
        List<T> list = new ArrayList<>();
        for (Map<String, Object> meta : metaList) {
            list.add((T) converter.mapToBean(meta, cls));
        }
        return list;
    }

    /**
     * 查询总数
     *
     * @param sql   SQL语句
     * @param param 数据参数
     * @return 获取数量
     */
    @Override
    public Long countQuery(String sql, Map<String, Object> param) throws Exception {
        return engine.count(sql, param);
    }

    /**
     * 获取总数信息（多表关联情况可能有问题，推荐使用查询接口封装的count统计）
     *
     * @param clazz   实体class
     * @param set     过滤条件 （此处需要考虑具体关联情况）
     * @param dataMap 数据（此处直接将数据Map传给数据库执行，不进行JAVABEN转换）
     * @return 数量
     * @throws Exception 异常
     */
    @Override
    public Long count(Class<T> clazz, Conditions set, Map<String, Object> dataMap) throws Exception {
        return engine.count(clazz, set, dataMap);
    }

    /**
     * 列表数据查询
     *
     * @param cls    实体对象
     * @param cons   查询条件
     * @param params 条件参数
     * @return 实体列表
     * @throws Exception 异常
     */
    @Override
    public List<T> queryForList(Class<T> cls, Conditions cons, Map<String, Object> params) throws Exception {
        List<Map<String, Object>> metaList = engine.list(cls, cons, params);
        List<T> list = new ArrayList<>();
        for (Map<String, Object> meta : metaList) {
            list.add((T) converter.mapToBean(meta, cls));
        }
        return list;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Order matters: converter needs processor, and engine needs all three plus both
        // templates.
        builder = new SQLBuilder();
        processor = new EntityProcessor();
        converter = new BeanConverter(processor);
        engine = new JdbcEngine<>(jdbcTemplate, npJdbcTemplate, builder, processor, converter);
    }
}
