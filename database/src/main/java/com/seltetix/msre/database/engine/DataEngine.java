package com.seltetix.msre.database.engine;

import com.seltetix.msre.database.utils.Condition;
import com.seltetix.msre.database.utils.Conditions;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The interface Data engine.
 * 这是一层封装接口
 *
 * @param <T> the type parameter
 */
public interface DataEngine<T> {
    /**
     * Insert boolean.
     *
     * @param object the object
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean insert(Object object) throws Exception;

    /**
     * Batch insert boolean.
     *
     * @param objects the objects
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean batchInsert(List<?> objects) throws Exception;

    /**
     * Batch insert boolean.
     *
     * @param objects   the objects
     * @param batchSize the batch size
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean batchInsert(List<?> objects, Integer batchSize) throws Exception;

    /**
     * Update boolean.
     *
     * @param entity the entity
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean update(Object entity) throws Exception;

    /**
     * Update boolean.
     *
     * @param bean   the bean
     * @param fields the fields
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean update(Object bean, String[] fields) throws Exception;

    /**
     * Batch update boolean.
     *
     * @param objects the objects
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean batchUpdate(List<?> objects) throws Exception;

    /**
     * Batch update boolean.
     *
     * @param objects   the objects
     * @param batchSize the batch size
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean batchUpdate(List<?> objects, Integer batchSize) throws Exception;

    /**
     * Batch update boolean.
     *
     * @param objects the objects
     * @param fields  the fields
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean batchUpdate(List<?> objects, String[] fields) throws Exception;

    /**
     * Batch update boolean.
     *
     * @param objects   the objects
     * @param fields    the fields
     * @param batchSize the batch size
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean batchUpdate(List<?> objects, String[] fields, Integer batchSize) throws Exception;

    /**
     * Delete boolean.
     *
     * @param clazz the clazz
     * @param id    the id
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean delete(Class<?> clazz, Serializable id) throws Exception;

    /**
     * Delete boolean.
     *
     * @param bean   the bean
     * @param fields the fields
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean delete(Object bean, String[] fields) throws Exception;

    /**
     * Delete boolean.
     *
     * @param bean the bean
     * @return the boolean
     * @throws Exception the exception
     */
    public boolean delete(Object bean) throws Exception;

    /**
     * Execute void.
     *
     * @param sql the sql
     * @throws Exception the exception
     */
    public void execute(String sql) throws Exception;

    /**
     * Execute int.
     *
     * @param sql       the sql
     * @param paramsMap the params map
     * @return the int
     */
    public int execute(final String sql, final Map<String, Object> paramsMap);

    /**
     * Save void.
     *
     * @param object the object
     * @throws Exception the exception
     */
    public void save(Object object) throws Exception;

    /**
     * Load object.
     *
     * @param clazz the clazz
     * @param pk    the pk
     * @return the object
     * @throws Exception the exception
     */
    public Object load(Class<?> clazz, Serializable pk) throws Exception;

    /**
     * Gets entity.
     *
     * @param clazz     the clazz
     * @param condition the condition
     * @param paramsMap the params map
     * @return the entity
     * @throws Exception the exception
     */
    public Map<String, Object> getEntity(Class<?> clazz, Condition condition, Map<String, Object> paramsMap) throws Exception;

    /**
     * List list.
     *
     * @param sql       the sql
     * @param paramsMap the params map
     * @return the list
     * @throws Exception the exception
     */
    public List<Map<String, Object>> list(String sql, Map<String, Object> paramsMap) throws Exception;

    /**
     * List list.
     *
     * @param clazz     the clazz
     * @param condition the condition
     * @param paramsMap the params map
     * @return the list
     * @throws Exception the exception
     */
    public List<Map<String, Object>> list(Class<?> clazz, Conditions condition, Map<String, Object> paramsMap) throws Exception;

    /**
     * Count long.
     *
     * @param sql     the sql
     * @param mapData the map data
     * @return the long
     * @throws Exception the exception
     */
    public Long count(String sql, Map<String, Object> mapData) throws Exception;

    /**
     * Count long.
     *
     * @param clazz     the clazz
     * @param condition the condition
     * @param paramsMap the params map
     * @return the long
     * @throws Exception the exception
     */
    public Long count(Class<?> clazz, Conditions condition, Map<String, Object> paramsMap) throws Exception;

}
