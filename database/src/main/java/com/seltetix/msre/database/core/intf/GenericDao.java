package com.seltetix.msre.database.core.intf;

import com.seltetix.msre.common.model.Pager;
import com.seltetix.msre.database.utils.Condition;
import com.seltetix.msre.database.utils.Conditions;
import com.seltetix.msre.metadata.bean.GenericEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Dao 基类
 */
public interface GenericDao<T extends GenericEntity, Pk extends Serializable> {
    /**
     * 保存新实体到数据库
     *
     * @param t 待保存实体
     */
    void save(T t) throws Exception;

    /**
     * 批量保存
     *
     * @param list      列表
     * @param batchsize 批量大小
     * @return 执行结果
     */
    boolean batchSave(List<T> list, Integer batchsize) throws Exception;

    /**
     * 更新实体
     *
     * @param t 待更新实体
     * @return 执行结果
     */
    boolean update(T t) throws Exception;

    /**
     * 更新实体
     *
     * @param t      待更新实体
     * @param fields 更新的字段
     * @return 执行结果
     */
    boolean update(T t, String[] fields) throws Exception;

    /**
     * 批量更新
     *
     * @param list      数据列表
     * @param batchsize 批量大小
     * @return 执行结果
     */
    boolean batchUpdate(List<T> list, Integer batchsize) throws Exception;

    /**
     * 批量更新
     *
     * @param list      数据列表
     * @param fields    需要更新的字段
     * @param batchsize 批量大小
     * @return 执行结果
     */
    boolean batchUpdate(List<T> list, String[] fields, Integer batchsize) throws Exception;

    /**
     * 删除实体
     *
     * @param cls 实体class
     * @param pk  实体主键
     * @return 执行结果
     */
    boolean delete(Class<T> cls, Pk pk) throws Exception;

    /**
     * 移除数据（对数据库数据进行更新操作并非真正删除）
     *
     * @param cls 实体对象
     * @param pk  实体主键
     * @return 执行结果
     */
    boolean remove(Class<T> cls, Pk pk) throws Exception;

    /**
     * 直接执行sql
     *
     * @param sql sql语句
     */
    void execute(String sql) throws Exception;

    /**
     * Execute a SQL statement
     *
     * @param sql        SQL statement
     * @param dataParams query params
     * @return affected rows
     * @throws Exception exception
     */
    int execute(String sql, Map<String, Object> dataParams) throws Exception;

    /**
     * 对象数据查询
     *
     * @param cls    实体对象
     * @param cons   过滤条件
     * @param params 数据
     * @return 实体对象
     * @throws Exception 异常
     */
    T queryForEntity(Class<T> cls, Condition cons, Map<String, Object> params) throws Exception;

    /**
     * 列表数据查询
     *
     * @param cls    实体对象
     * @param cons   查询条件
     * @param params 条件参数
     * @return 实体列表
     * @throws Exception 异常
     */
    List<T> queryForList(Class<T> cls, Conditions cons, Map<String, Object> params) throws Exception;

    /**
     * 获取实体
     *
     * @param cls 实体class
     * @param pk  主键
     * @return 业务实体
     */
    T get(Class<T> cls, Pk pk) throws Exception;

    /**
     * 加载实体
     *
     * @param cls 实体class
     * @param pk  实体主键
     * @return 实体
     */
    T load(Class<T> cls, Pk pk) throws Exception;

    /**
     * 通过sql获取满足条件的数据列表
     *
     * @param sql sql语句
     * @return 语句执行结果
     */
    List<Map<String, Object>> list(String sql) throws Exception;

    /**
     * 获取满足条件实体列表
     *
     * @param cls 实体类型
     * @param sql sql语句
     * @return sql执行结果
     */
    List<T> list(Class<T> cls, String sql) throws Exception;

    /**
     * 获取满足条件实体列表
     *
     * @param cls   实体类
     * @param pager 分页参数
     * @return 结果
     */
    List<T> page(Class<T> cls, Pager pager) throws Exception;

    /**
     * 通过sql获取满足条件的数据列表
     *
     * @param sql    sql语句
     * @param params 语句参数
     * @return 语句执行结果
     */
    List<Map<String, Object>> list(String sql, Map<String, Object> params) throws Exception;

    /**
     * 获取满足条件实体列表
     *
     * @param cls    实体类型
     * @param sql    sql语句
     * @param params sql参数
     * @return sql执行结果
     */
    List<T> list(Class<T> cls, String sql, Map<String, Object> params) throws Exception;

    /**
     * 查询总数
     *
     * @param sql    SQL语句
     * @param params 数据参数
     * @return 获取数量
     */
    Long countQuery(String sql, Map<String, Object> params) throws Exception;


    /**
     * 获取总数信息（多表关联情况可能有问题，推荐使用查询接口封装的count统计）
     *
     * @param clazz   实体class
     * @param set     过滤条件 （此处需要考虑具体关联情况）
     * @param dataMap 数据（此处直接将数据Map传给数据库执行，不进行JAVABEN转换）
     * @return 数量
     * @throws Exception 异常
     */
    Long count(Class<T> clazz, Conditions set, Map<String, Object> dataMap) throws Exception;


}
