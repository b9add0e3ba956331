package com.seltetix.msre.database.engine;

import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.IDFactory;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.builder.SQLBuilder;
import com.seltetix.msre.database.convertor.BeanConverter;
import com.seltetix.msre.database.convertor.EntityProcessor;
import com.seltetix.msre.database.utils.Condition;
import com.seltetix.msre.database.utils.Conditions;
import com.seltetix.msre.database.validator.InjectionAssert;
import com.seltetix.msre.metadata.meta.PKStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.Assert;

/**
 * The type Jdbc engine.
 * <p>
 * 这是具体数据库操作的接口实现类
 * 目前实现了insert,update,save,batchInsert(批量新增),batchUpdate(批量更新),delete,与查询相关方法delete,load,getEntity,list,execute,count
 *
 * @param <T> the type parameter
 */
public class JdbcEngine<T> implements DataEngine<T> {

    /**
     * The constant SQL_INJECTION.
     */
    private static final String SQL_INJECTION = "参数存在SQL注入风险";

    /**
     * The constant idFactory.
     */
    private static IDFactory idFactory = IDFactory.instance();

    /**
     * The Np jdbc template.
     */
    private NamedParameterJdbcTemplate npJdbcTemplate;

    /**
     * The Jdbc template.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * The Processor.
     */
    private EntityProcessor processor;

    /**
     * The Converter.
     */
    private BeanConverter converter;

    /**
     * The Builder.
     */
    private SQLBuilder builder;

    /**
     * Instantiates a new Jdbc engine.
     *
     * @param jdbcTemplate   the jdbc template
     * @param npJdbcTemplate the np jdbc template
     * @param builder        the builder
     * @param processor      the processor
     * @param converter      the converter
     */
    public JdbcEngine(JdbcTemplate jdbcTemplate, NamedParameterJdbcTemplate npJdbcTemplate, SQLBuilder builder, EntityProcessor processor, BeanConverter converter) {
        this.jdbcTemplate = jdbcTemplate;
        this.npJdbcTemplate = npJdbcTemplate;
        this.builder = builder;
        this.processor = processor;
        this.converter = converter;
    }

    /**
     * Insert boolean.
     * <p>
     * 获得BeanPropertySqlParameterSource对象进行值填入
     * <p>
     * 使用spring中namedParameterJdbcTemplate的变参update方法
     *
     * @param object the object
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean insert(Object object) throws Exception {
        String sql = builder.buildInsert(object.getClass());
        SqlParameterSource sps = new BeanPropertySqlParameterSource(object);
        return npJdbcTemplate.update(sql, sps) > 0;
    }

    /**
     * Batch insert boolean.
     * <p>
     * 进行批量添加
     *
     * @param objects the objects
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean batchInsert(List<?> objects) throws Exception {
        BatchEngine engine = new BatchEngine(jdbcTemplate, processor);
        return engine.batchInsert(objects, 1000).isSuccess();
    }

    /**
     * Batch insert boolean.
     *
     * @param objects   the objects
     * @param batchSize the batch size
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean batchInsert(List<?> objects, Integer batchSize) throws Exception {
        BatchEngine engine = new BatchEngine(jdbcTemplate, processor);
        return engine.batchInsert(objects, batchSize).isSuccess();
    }

    /**
     * Save void.
     * <p>
     * SQL自带返回值只有int无法获得其他返回值，使用namedParameterJdbcTemplate的update方法，获取keyHolder
     *
     * @param object the object
     * @throws Exception the exception
     */
    @Override
    public void save(Object object) throws Exception {
        PKStrategy strategy = processor.getPkStrategy(object);
        switch (strategy) {
            case UUID:
                processor.setPk(object, idFactory.uuid());
                break;
            default:
                break;
        }
        String sql = builder.buildInsert(object.getClass());
        KeyHolder keyHolder = new GeneratedKeyHolder();
        SqlParameterSource paramSource = new BeanPropertySqlParameterSource(object);
        npJdbcTemplate.update(sql, paramSource, keyHolder);
        switch (strategy) {
            case AUTO:
                processor.setPk(object, keyHolder.getKey().longValue());
                break;
            default:
                break;
        }
    }


    /**
     * Update boolean.
     *
     * @param entity the entity
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean update(Object entity) throws Exception {
        String sql = builder.buildUpdate(entity.getClass());
        SqlParameterSource sps = new BeanPropertySqlParameterSource(entity);
        return npJdbcTemplate.update(sql, sps) > 0;
    }

    /**
     * Update boolean.
     *
     * @param bean   the bean
     * @param fields the fields
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean update(Object bean, String[] fields) throws Exception {
        String sql = builder.buildUpdateSqlByColumns(bean.getClass(), fields);
        SqlParameterSource sps = new BeanPropertySqlParameterSource(bean);
        return npJdbcTemplate.update(sql, sps) > 0;
    }

    /**
     * Batch update boolean.
     *
     * @param objects the objects
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean batchUpdate(List<?> objects) throws Exception {
        BatchEngine engine = new BatchEngine(jdbcTemplate, processor);
        return engine.batchUpdate(objects, null, null).isSuccess();
    }

    /**
     * Batch update boolean.
     *
     * @param objects the objects
     * @param fields  the fields
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean batchUpdate(List<?> objects, String[] fields) throws Exception {
        BatchEngine engine = new BatchEngine(jdbcTemplate, processor);
        return engine.batchUpdate(objects, fields, null).isSuccess();
    }

    /**
     * Batch update boolean.
     *
     * @param objects   the objects
     * @param batchSize the batch size
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean batchUpdate(List<?> objects, Integer batchSize) throws Exception {
        BatchEngine engine = new BatchEngine(jdbcTemplate, processor);
        return engine.batchUpdate(objects, null, batchSize).isSuccess();
    }

    /**
     * Batch update boolean.
     *
     * @param objects   the objects
     * @param fields    the fields
     * @param batchSize the batch size
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws Exception {
        BatchEngine engine = new BatchEngine(jdbcTemplate, processor);
        return engine.batchUpdate(objects, fields, batchSize).isSuccess();
    }

    /**
     * Load object.
     *
     * @param clazz the clazz
     * @param pk    the pk
     * @return the object
     * @throws Exception the exception
     */
    @Override
    public Object load(Class<?> clazz, Serializable pk) throws Exception {
        String pkColumn = processor.loadSinglePk(clazz);
        Assert.notNull(pkColumn, "No Primary Key Exist Or MultiKey!");
        Condition condition = Conditions.simple(pkColumn, Sign.EQ);
        Map<String, Object> param = Maps.simpleMap(pkColumn, pk);
        Map<String, Object> metaMap = getEntity(clazz, condition, param);
        return Maps.isEmpty(metaMap) ? null : converter.mapToBean(metaMap, clazz);
    }

    /**
     * Gets entity.
     *
     * @param clazz     the clazz
     * @param condition the condition
     * @param paramsMap the params map
     * @return the entity
     * @throws Exception the exception
     */
    @Override
    public Map<String, Object> getEntity(Class<?> clazz, Condition condition, Map<String, Object> paramsMap) throws Exception {
        if (null != paramsMap && !paramsMap.isEmpty()) {
            InjectionAssert.assertValidate(paramsMap, SQL_INJECTION);
        }
        String sql = builder.buildSelect(clazz) + " WHERE 1=1 AND " + condition.build();
        InjectionAssert.assertValidate(sql, SQL_INJECTION);
        List<Map<String, Object>> list = npJdbcTemplate.queryForList(sql, paramsMap);
        // No row gives null, which load and BasicDao.queryForEntity hand on as a null entity.
        if (list.isEmpty()) {
            return null;
        }
        Assert.isTrue(1 == list.size(), SQL_INJECTION);
        return list.get(0);
    }

    /**
     * Execute void.
     *
     * @param sql the sql
     * @throws Exception the exception
     */
    @Override
    public void execute(String sql) throws Exception {
        jdbcTemplate.execute(sql);
    }

    /**
     * Execute int.
     *
     * @param sql      the sql
     * @param paramMap the param map
     * @return the int update execute
     */
    @Override
    public int execute(String sql, Map<String, Object> paramMap) {
        if (null != paramMap && !paramMap.isEmpty()) {
            InjectionAssert.assertValidate(paramMap, SQL_INJECTION);
        }
        return npJdbcTemplate.update(sql, paramMap);
    }

    /**
     * List list.
     *
     * @param conditionSql the condition sql
     * @param paramMap     the param map
     * @return the list
     * @throws Exception the exception
     */
    @Override
    public List<Map<String, Object>> list(String conditionSql, Map<String, Object> paramMap) throws Exception {
        InjectionAssert.assertValidate(conditionSql, SQL_INJECTION);
        if (null == paramMap || paramMap.isEmpty()) {
            return jdbcTemplate.queryForList(conditionSql);
        }
        InjectionAssert.assertValidate(paramMap, SQL_INJECTION);
        return npJdbcTemplate.queryForList(conditionSql, paramMap);
    }

    /**
     * List list.
     *
     * @param clazz     the clazz
     * @param condition the condition
     * @param paramMap  the param map
     * @return the list
     * @throws Exception the exception
     */
    @Override
    public List<Map<String, Object>> list(Class<?> clazz, Conditions condition, Map<String, Object> paramMap) throws Exception {
        if (null != paramMap && !paramMap.isEmpty()) {
            InjectionAssert.assertValidate(paramMap, SQL_INJECTION);
        }
        String sql = builder.buildSelect(clazz) + " " + condition.build();
        InjectionAssert.assertValidate(sql, SQL_INJECTION);
        List<Map<String, Object>> metaList = npJdbcTemplate.queryForList(sql, paramMap);
        return Lists.isEmpty(metaList) ? new ArrayList<Map<String, Object>>() : metaList;
    }

    /**
     * Count long.
     *
     * @param sql      the sql
     * @param paramMap the param map
     * @return the long
     * @throws Exception the exception
     */
    @Override
    public Long count(String sql, Map<String, Object> paramMap) throws Exception {
        InjectionAssert.assertValidate(sql, SQL_INJECTION);
        if (null != paramMap && !paramMap.isEmpty()) {
            InjectionAssert.assertValidate(paramMap, SQL_INJECTION);
        }
        return npJdbcTemplate.queryForObject(sql, paramMap, Long.class);
    }


    /**
     * Count long.
     *
     * @param clazz     the clazz
     * @param condition the condition
     * @param paramsMap the params map
     * @return the long
     * @throws Exception the exception
     */
    @Override
    public Long count(Class<?> clazz, Conditions condition, Map<String, Object> paramsMap) throws Exception {
        if (null != paramsMap && !paramsMap.isEmpty()) {
            InjectionAssert.assertValidate(paramsMap, SQL_INJECTION);
        }
        StringBuffer buffer = new StringBuffer("SELECT COUNT(*) FROM ");
        buffer.append(processor.loadTableName(clazz)).append(" ").append(condition.build());
        String sql = buffer.toString();
        InjectionAssert.assertValidate(sql, SQL_INJECTION);
        return count(sql, paramsMap);
    }

    /**
     * Delete boolean.
     *
     * @param clazz the clazz
     * @param id    the id
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean delete(Class<?> clazz, Serializable id) throws Exception {
        String sql = builder.buildDelete(clazz);
        Object bean = clazz.newInstance();
        processor.setPk(bean, id);
        SqlParameterSource sps = new BeanPropertySqlParameterSource(bean);
        return npJdbcTemplate.update(sql, sps) > 0;
    }

    /**
     * Delete boolean.
     *
     * @param bean   the object
     * @param fields the fields
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean delete(Object bean, String[] fields) throws Exception {
        String sql = builder.buildDeleteSqlByColumns(bean.getClass(), fields);
        SqlParameterSource sps = new BeanPropertySqlParameterSource(bean);
        return npJdbcTemplate.update(sql, sps) > 0;
    }

    /**
     * Delete boolean.
     *
     * @param object the object
     * @return the boolean
     * @throws Exception the exception
     */
    @Override
    public boolean delete(Object object) throws Exception {
        String sql = builder.buildDelete(object.getClass());
        SqlParameterSource sps = new BeanPropertySqlParameterSource(object);
        return npJdbcTemplate.update(sql, sps) > 0;
    }

}
