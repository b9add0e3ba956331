/*
 * Exposes entity and SQL operations as a Spring repository by delegating each call to a
 * DataEngine. afterPropertiesSet, which Spring runs after injecting both JDBC templates, wires one
 * EntityProcessor into the BeanConverter and the JdbcEngine so they share column metadata, and
 * every method relies on it having run first. Methods taking a Class turn each result row map into
 * a bean through the converter; the others return the engine's maps, counts or flags.
 */
package com.seltetix.msre.database.core;

import com.seltetix.msre.common.model.Sign;
import com.seltetix.msre.common.utils.Maps;
import com.seltetix.msre.database.builder.SQLBuilder;
import com.seltetix.msre.database.convertor.BeanConverter;
import com.seltetix.msre.database.convertor.EntityProcessor;
import com.seltetix.msre.database.engine.DataEngine;
import com.seltetix.msre.database.engine.JdbcEngine;
import com.seltetix.msre.database.utils.Condition;
import com.seltetix.msre.database.utils.Conditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class BasicDao implements InitializingBean {

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Autowired
    NamedParameterJdbcTemplate npJdbcTemplate;

    private SQLBuilder builder;

    private EntityProcessor processor;

    private BeanConverter converter;

    /**
     * Built in afterPropertiesSet and null until then.
     */
    private DataEngine<?> engine;

    /**
     * The single key column from loadSinglePk names both the equality condition and its parameter,
     * so column id with pk 7 gives a parameter keyed id with value 7. When no row matches, the
     * result is null.
     */
    public Object loadEntity(Class<?> clazz, Serializable pk) throws Exception {
        String pkColumn = processor.loadSinglePk(clazz);
        Condition condition = Conditions.simple(pkColumn, Sign.EQ);
        Map<String, Object> paramMap = Maps.simpleMap(pkColumn,pk);
        return queryForEntity(clazz, condition, paramMap);
    }

    /**
     * Returns the same object that was passed in, unlike baseSaveEntity, which returns the
     * engine's insert result.
     */
    public Object saveEntity(Object obj) throws Exception{
        engine.save(obj);
        return obj;
    }

    public void execute(String sql) throws Exception {
        engine.execute(sql);
    }

    public int update(String sql,Map<String,Object> paramMap) {
        return engine.execute(sql,paramMap);
    }

    public List<Map<String,Object>> queryForList(String sql) throws Exception {
        return engine.list(sql,null);
    }

    /**
     * Each row goes through mapToBean, so an empty row map, or a row holding none of the class's
     * columns, throws and aborts the whole list.
     */
    public List<Object> queryForList(String sql,Class<?> clazz) throws Exception {
        List<Map<String,Object>> metaList=engine.list(sql,null);
        List<Object> list= new ArrayList<>();
        for(Map<String,Object> meta : metaList){
            list.add(converter.mapToBean(meta,clazz));
        }
        return list;
    }

    public List<Map<String,Object>> queryForList(String sql,Map<String,Object> paramMap) throws Exception {
        return engine.list(sql,paramMap);
    }

    public List<Object> queryForList(String sql,Map<String,Object> paramMap,Class<?> clazz) throws Exception {
        List<Map<String,Object>> metaList=engine.list(sql,paramMap);
        List<Object> list= new ArrayList<>();
        for(Map<String,Object> meta : metaList){
            list.add(converter.mapToBean(meta,clazz));
        }
        return list;
    }

    public boolean baseSaveEntity(Object object) throws Exception {
        return engine.insert(object);
    }

    public boolean batchInsert(List<?> list) throws Exception{
        // Same as the two-argument form with a null page size.
        return engine.batchInsert(list,null);
    }

    public boolean batchInsert(List<?> list,Integer pageSize) throws Exception {
        return engine.batchInsert(list,pageSize);
    }

    public boolean updateEntity(Object object) throws Exception {
        return engine.update(object);
    }

    public boolean updateFields(Object obj,String[] fields) throws Exception{
        return engine.update(obj,fields);
    }

    public boolean batchUpdate(List<?> list,Integer pageSize) throws Exception {
        return engine.batchUpdate(list,pageSize);
    }

    public boolean batchUpdate(List<?> list,String[] fields,Integer pageSize) throws Exception {
        return engine.batchUpdate(list,fields,pageSize);
    }

    public boolean baseDelete(Object object) throws Exception {
        return engine.delete(object);
    }

    public boolean deleteWithColumn(Object obj,String[] fields) throws Exception{
        return engine.delete(obj,fields);
    }

    public Long countQuery(String sql,Map<String,Object> param) throws Exception {
        return engine.count(sql, param);
    }

    public Long countQuery(String sql) throws Exception {
        return engine.count(sql, null);
    }

    public Long listCount(Class<?> cs,Conditions conditions,Map<String,Object> params) throws Exception{
        return engine.count(cs,conditions,params);
    }

    public List<Map<String,Object>> baseQueryForList(Class<?> cs, Conditions conditions,Map<String,Object> params) throws Exception {
        return engine.list(cs,conditions,params);
    }

    public Object queryForEntity(Class<?> clazz,Condition condition,Map<String,Object> paramMap) throws Exception {
        Map<String,Object> metaMap = engine.getEntity(clazz,condition,paramMap);
        // An empty or null row map returns null here, because mapToBean would throw on it.
        if(Maps.isEmpty(metaMap)){
            return null;
        }
        return converter.mapToBean(metaMap,clazz);
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * Changes only this field; the engine got its template reference in afterPropertiesSet.
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * The processor is created before the converter and engine that receive it, and the templates
     * must already be injected, since their current references are handed to the engine.
     */
    public void afterPropertiesSet() throws Exception {
        builder = new SQLBuilder();
        processor = new EntityProcessor();
        converter = new BeanConverter(processor);
        engine = new JdbcEngine<>(jdbcTemplate,npJdbcTemplate,builder,processor,converter);
    }

    public NamedParameterJdbcTemplate getNpJdbcTemplate() {
        return npJdbcTemplate;
    }

    public void setNpJdbcTemplate(NamedParameterJdbcTemplate npJdbcTemplate) {
        this.npJdbcTemplate = npJdbcTemplate;
    }

    /**
     * Returns the converter created in afterPropertiesSet, which is null before that method runs.
     */
    public BeanConverter getConverter() {
        return converter;
    }
}
