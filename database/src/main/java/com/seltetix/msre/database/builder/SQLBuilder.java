/*
 * Assembles SELECT, INSERT, UPDATE and DELETE statement templates for an entity class from the
 * column metadata that EntityProcessor returns, with values written as named placeholders of the
 * form ":fieldName". Each public method loads the column list, hands it to a private assembler and
 * logs the result at debug level. Most assemblers first look in the shared SqlCache singleton,
 * keyed by the class name or by the class name plus "_pk" or "_columns". When they build a
 * statement they store it there, so later calls for the same class get the stored string.
 * Statements built from caller-chosen columns are rebuilt on every call, though the column delete
 * reuses a cached prefix.
 */
package com.seltetix.msre.database.builder;

import com.seltetix.msre.common.utils.Arrays;
import com.seltetix.msre.common.utils.Lists;
import com.seltetix.msre.database.cache.SqlCache;
import com.seltetix.msre.database.convertor.EntityProcessor;
import com.seltetix.msre.database.exception.SeltetixDBException;
import com.seltetix.msre.metadata.annotations.Table;
import com.seltetix.msre.metadata.meta.ColumnField;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Title: 提供SelectSQL、InsertSQL、UpdateSQL、DeleteSQL的组装
 * </pre>
 */
public class SQLBuilder {

	private static Logger logger = LoggerFactory.getLogger(SQLBuilder.class);
	/**
	 * select 语句的前缀（SELECT）
	 */
	private static final String SELECT = "SELECT ";
	/**
	 * update 语句的前缀（UPDATE）
	 */
	private static final String UPDATE = "UPDATE ";
	/**
	 * delete 语句的前缀（DELETE ）
	 */
	private static final String DELETE = "DELETE ";

	/**
	 * The spaces on both sides let the constant sit directly between other fragments without a
	 * separator.
	 */
	private static final String WHERE = " WHERE ";
	/**
	 * SQL 后缀( FROM)
	 */
	private static final String FROM = " FROM ";

	private static final String SPACE = " ";

	/**
	 * The spaces keep the star apart from its neighbours: SELECT + ALL + FROM + "t" gives "SELECT
	 * *  FROM t".
	 */
	private static final String ALL = " * ";

	private static final String COMMA = ",";

	/**
	 * This is the process-wide singleton, so a template cached through one SQLBuilder is also
	 * returned to every other SQLBuilder.
	 */
	SqlCache cache = SqlCache.instance();

	private EntityProcessor processor = new EntityProcessor();

	/**
	 * @param clazz
	 * @return String
	 * @Description 生成全记录型SELECT语句
	 */
	public String buildSelect(Class<?> clazz) {
		// The private overload checks the select cache before it uses this list.
		List<ColumnField> columnFieldList = processor.loadColumnField(clazz);
		String sql = this.buildSelect(clazz, columnFieldList);
		if (logger.isDebugEnabled()) {
			logger.debug("select sql is:[{}]", sql);
		}
		return sql;
	}

	/**
	 * Each field is written verbatim as a column expression, and null or empty entries are
	 * skipped; if Arrays.isEmpty reports the array empty, every column is selected. For example,
	 * {"ID", "", "NAME"} with table t gives "SELECT ID,NAME FROM t". Nothing is cached here.
	 */
	public String buildSelect(Class<?> clazz, String[] fields) {
		String table = processor.loadTableName(clazz);
		if (Arrays.isEmpty(fields)) {
			return SELECT + ALL + FROM + table;
		}

		StringBuilder builder = new StringBuilder(SELECT);

		for (String field : fields) {
			if (!StringUtils.isEmpty(field)) {
				builder.append(field).append(COMMA);
			}
		}
		// Drops the comma after the last field that was appended.
		builder.deleteCharAt(builder.length() - 1);
		builder.append(FROM).append(table);
		return builder.toString();
	}

	/**
	 * @param clazz
	 * @return String
	 * @Description 生成INSERT语句
	 */
	public String buildInsert(Class<?> clazz) {
		List<ColumnField> columnFiledList = processor.loadColumnField(clazz);
		String sql = this.buildInsert(clazz, columnFiledList);
		if (logger.isDebugEnabled()) {
			logger.debug("insert sql is:[{}]", sql);
		}

		return sql;
	}

	/**
	 * 根据实体按标识组装更新SQL
	 * 
	 * @param clazz
	 * @return
	 */
	public String buildUpdate(Class<?> clazz) {

		List<ColumnField> columnFiledList = processor.loadColumnField(clazz);
		// The result ends with one "column=:field" condition per primary-key column, joined by
		// "and".
		String sql = this.buildUpdateSqlByPK(clazz, columnFiledList);
		if (logger.isDebugEnabled()) {
			logger.debug("update sql is:[{}]", sql);
		}
		return sql;
	}

	/**
	 * 根据实体按指定列创建更新SQL
	 * 
	 * @param clazz
	 * @param fields
	 * @return
	 * @throws Exception
	 */
	public String buildUpdateSqlByColumns(Class<?> clazz, String[] fields) throws Exception {
		// Only classes annotated with @Table are accepted; any other class is logged at error
		// level and rejected with a plain Exception.
		if (clazz.isAnnotationPresent(Table.class)) {
			List<ColumnField> columnFiledList = processor.loadColumnField(clazz);
			// The result has no WHERE clause yet, so the primary-key conditions are appended after
			// it here.
			String sql = assembleUpdateColumn(clazz, columnFiledList, fields);
			StringBuilder sqlBuffer = new StringBuilder(sql);
			sqlBuffer.append(WHERE);
			for (ColumnField columnField : columnFiledList) {
				if (columnField.isPk()) {
					sqlBuffer.append(columnField.getColumnName());
					sqlBuffer.append("=:").append(columnField.getFieldName()).append(" and ");
				}
			}
			int bufferLength = sqlBuffer.length();
			// Removes the "and " of the last " and " and leaves a trailing space: "... WHERE
			// ID=:id and " becomes "... WHERE ID=:id ".
			sqlBuffer.delete(bufferLength - 4, bufferLength);
			return sqlBuffer.toString();
		}
		logger.error("{} is not a Table Entity!", clazz);
		throw new Exception("当前类不是数据表的实体类");
	}

	/**
	 * 
	 * 根据实体创建删除SQL
	 * 
	 * @param clazz
	 * @return String
	 */
	public String buildDelete(Class<?> clazz) throws SeltetixDBException {
		// Throws SeltetixDBException when no column is marked as a primary key.
		List<ColumnField> columnFiledList = processor.loadColumnField(clazz);
		String sql = this.buildDeleteSqlByPK(clazz, columnFiledList);
		if (logger.isDebugEnabled()) {
			logger.debug("delete sql is::[{}]", sql);
		}

		return sql;
	}

	/**
	 * @param clazz
	 * @param columns
	 * @return
	 * @throws Exception
	 * @Description 按非标识生成delete模板
	 */
	public String buildDeleteSqlByColumns(Class<?> clazz, String[] columns) throws Exception {
		// A null or empty array is rejected before any metadata is loaded, so a delete without a
		// condition is never built here.
		if (null != columns && columns.length > 0) {
			List<ColumnField> columnFiledList = processor.loadColumnField(clazz);
			String sql = this.buildDelSqlByColumns(clazz, columnFiledList, columns);
			if (logger.isDebugEnabled()) {
				logger.debug("delete sql is:[{}]", sql);
			}

			return sql;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("生成delete sql error! 参数columns必须有值");
			}
			throw new Exception("参数columns必须有值！");
		}
	}

	private String buildSelect(Class<?> clazz, List<ColumnField> columnFiledList) {
		// A non-blank cached select is returned as is, whatever list was passed in.
		String sql = cache.getSelectCache().getCache(clazz.getName());
		if (StringUtils.isNotBlank(sql)) {
			return sql;
		}

		// With no column metadata, all columns are selected from the table.
		if (Lists.isEmpty(columnFiledList)) {
			return SELECT + ALL + FROM + processor.loadTableName(clazz);
		}
		StringBuilder selectColumnBuffer = new StringBuilder();
		for (ColumnField filed : columnFiledList) {
			// Ignored fields are left out, and column names are upper-cased: columns id and name
			// give "SELECT ID,NAME FROM t".
			if (filed.isIgnore()) {
				continue;
			}
			selectColumnBuffer.append(filed.getColumnName().toUpperCase()).append(COMMA);
		}
		// substring cuts off the trailing comma.
		String selectColumn = selectColumnBuffer.substring(0, selectColumnBuffer.length() - 1);

		return SELECT + selectColumn + FROM + processor.loadTableName(clazz);
	}

	/**
	 * 生成insert语句模板，其中对应的字段用：表示，后面是用时的参数名
	 * 
	 * @param clazz
	 * @return
	 */
	private String buildInsert(Class<?> clazz, List<ColumnField> columnFiledList) {
		// The insert template is cached under the bare class name.
		String sql = cache.getInsertCache().getCache(clazz.getName());
		if (StringUtils.isNotBlank(sql)) {
			return sql;
		}

		String tableName = processor.loadTableName(clazz);

		StringBuilder columnBuilder = new StringBuilder();
		StringBuilder valuesBuilder = new StringBuilder();

		for (ColumnField columnFiled : columnFiledList) {
			// Only columns marked for insert are used. The column list and the placeholder list
			// are appended in the same order, so each position matches: fields id→ID and
			// userName→USER_NAME give "insert into t(ID,USER_NAME) values (:id,:userName)".
			if (columnFiled.isInsert()) {
				columnBuilder.append(columnFiled.getColumnName()).append(",");
				valuesBuilder.append(":").append(columnFiled.getFieldName()).append(",");
			}
		}
		columnBuilder.deleteCharAt(columnBuilder.length() - 1);
		valuesBuilder.deleteCharAt((valuesBuilder.length() - 1));
		StringBuilder sqlBuffer = new StringBuilder();
		sqlBuffer.append("insert into ");
		sqlBuffer.append(tableName);
		sqlBuffer.append("(");
		sqlBuffer.append(columnBuilder);
		sqlBuffer.append(") values (");
		sqlBuffer.append(valuesBuilder);
		sqlBuffer.append(")");
		cache.getInsertCache().putCache(clazz.getName(), sqlBuffer.toString());
		return sqlBuffer.toString();
	}

	/**
	 * @param clazz
	 * @param columnFiledList
	 * @return
	 * @Description 生成按标识的delete语句模板
	 */
	private String buildDeleteSqlByPK(Class<?> clazz, List<ColumnField> columnFiledList) throws SeltetixDBException {

		// The "_pk" suffix keeps the full primary-key delete apart from the shared "_columns"
		// prefix in the same cache.
		String cacheSql = cache.getDeleteCache().getCache(clazz.getName() + "_pk");
		if (StringUtils.isNotBlank(cacheSql)) {
			return cacheSql;
		}

		StringBuilder sql = new StringBuilder();
		// The prefix is "DELETE  FROM t WHERE ". Each primary-key column then adds "COL=:field and
		// ", so a composite key gives one condition per key column.
		sql.append(basicDelete(clazz));
		boolean hasPk = false;
		for (ColumnField columnFiled : columnFiledList) {
			if (columnFiled.isPk()) {
				sql.append(columnFiled.getColumnName());
				sql.append("=:").append(columnFiled.getFieldName()).append(" and ");
				hasPk = true;
			}
		}
		// An entity without a primary key throws SeltetixDBException, and nothing is cached.
		if (hasPk) {
			// Cuts the last "and ", which leaves "... ID=:id ".
			sql.delete(sql.length() - 4, sql.length());
			cache.getDeleteCache().putCache(clazz.getName() + "_pk", sql.toString());
			return sql.toString();
		} else {
			throw new SeltetixDBException("No　Primary Key Found!");
		}

	}

	private String buildUpdateSqlByPK(Class<?> clazz, List<ColumnField> columnFiledList) {

		// The full statement is cached under "_pk", and its SET-clause prefix under "_columns", so
		// the two entries can be found separately.
		String cacheSql = cache.getUpdateCache().getCache(clazz.getName() + "_pk");
		if (StringUtils.isNotBlank(cacheSql)) {
			return cacheSql;
		}
		StringBuilder sqlBuffer = new StringBuilder();
		// The prefix already ends with " WHERE ".
		sqlBuffer.append(this.appendBaseUpdateSQL(clazz, columnFiledList));
		if (Lists.isEmpty(columnFiledList)) {
			sqlBuffer.delete(sqlBuffer.length() - 6, sqlBuffer.length());
		} else {
			// With non-PK column name and PK column id this yields "UPDATE t set NAME=:name WHERE
			// ID=:id ".
			for (ColumnField columnFiled : columnFiledList) {
				if (columnFiled.isPk()) {
					sqlBuffer.append(columnFiled.getColumnName());
					sqlBuffer.append("=:").append(columnFiled.getFieldName()).append(" and ");
				}
			}
			sqlBuffer.delete(sqlBuffer.length() - 4, sqlBuffer.length());
		}
		cache.getUpdateCache().putCache(clazz.getName() + "_pk", sqlBuffer.toString());
		return sqlBuffer.toString();
	}

	/**
	 * 生成update的前缀
	 * 
	 * @param clazz
	 * @return
	 */
	private String appendBaseUpdateSQL(Class<?> clazz, List<ColumnField> columnFiledList) {
		// The prefix holds an assignment for each update-flagged column that is not a primary key.
		// Primary-key columns are left for the WHERE clause that the caller appends.
		String result = cache.getUpdateCache().getCache(clazz.getName() + "_columns");
		if (StringUtils.isBlank(result)) {
			StringBuilder resultSql = new StringBuilder();
			String tableName = processor.loadTableName(clazz);
			resultSql.append(UPDATE).append(tableName).append(" set ");
			for (ColumnField columnFiled : columnFiledList) {
				if (columnFiled.isUpdate()) {
					if (!columnFiled.isPk()) {
						resultSql.append(columnFiled.getColumnName());
						resultSql.append("=:").append(columnFiled.getFieldName()).append(",");
					}
				}
			}
			// Drops the comma after the last assignment before " WHERE " is added.
			resultSql.deleteCharAt(resultSql.length() - 1);
			resultSql.append(WHERE);
			result = resultSql.toString();
			cache.getUpdateCache().putCache(clazz.getName() + "_columns", result);
		}
		return result;
	}

	/**
	 * @param clazz
	 * @param columnFiledList
	 * @param fields          指定更新的字段名集合
	 * @return
	 * @Description 按指定列组装修改SQL
	 */
	private String assembleUpdateColumn(Class<?> clazz, List<ColumnField> columnFiledList, String[] fields) {
		// A column enters the SET list only if it is not a primary key, not ignored, flagged for
		// update, and its field name is found in fields by Arrays.absent. Each skipped column is
		// logged at info level. No WHERE clause is added here.
		String table = processor.loadTableName(clazz);
		StringBuilder builder = new StringBuilder(UPDATE);

		builder.append(table).append(" set ");

		for (ColumnField columnFiled : columnFiledList) {

			boolean needless = columnFiled.isPk() || columnFiled.isIgnore() || !columnFiled.isUpdate();
			if (needless) {
				logger.info("needless column {}", columnFiled.getFieldName());
				continue;
			}

			needless = Arrays.absent(fields, columnFiled.getFieldName());

			if (needless) {
				logger.info("needless column {}", columnFiled.getFieldName());
				continue;
			}

			builder.append(columnFiled.getColumnName());
			builder.append("=:").append(columnFiled.getFieldName()).append(COMMA);
		}

		int bufferLength = builder.length();
		// Removes the trailing comma after the last assignment.
		builder.delete(bufferLength - 1, bufferLength);

		return builder.toString();
	}

	/**
	 * 按给定列生成删除SQL
	 * 
	 * @param clazz
	 * @param columnFiledList
	 * @param columns
	 * @return
	 */
	private String buildDelSqlByColumns(Class<?> clazz, List<ColumnField> columnFiledList, String[] columns)
			throws SeltetixDBException {
		StringBuilder sql = new StringBuilder();
		// This reads the same "_columns" prefix that basicDelete fills, so either branch yields
		// "DELETE  FROM t WHERE ".
		String basicDelete = cache.getDeleteCache().getCache(clazz.getName() + "_columns");
		if (StringUtils.isNotBlank(basicDelete)) {
			sql.append(basicDelete);
		} else {
			sql.append(basicDelete(clazz));
		}
		// Without a condition the delete would empty the whole table, so it is refused.
		if (Lists.isEmpty(columnFiledList)) {
			throw new SeltetixDBException("No Column Found!");
		} else {
			// Requested names are compared with field names, not column names. The matching column
			// name goes on the left and the requested name becomes the placeholder. Names that
			// match no field are skipped silently; the call fails only when none match. For
			// example, {"name", "age"} with only name known gives "DELETE  FROM t WHERE NAME=:name
			// ".
			boolean matched = false;
			for (String column : columns) {
				for (ColumnField columnFiled : columnFiledList) {
					if (column.equals(columnFiled.getFieldName())) {
						sql.append(columnFiled.getColumnName());
						sql.append("=:").append(column).append(" and ");
						matched = true;
						break;
					}
				}
			}
			if (!matched) {
				throw new SeltetixDBException("No Column Found!");
			}
			sql.delete(sql.length() - 4, sql.length());
		}
		return sql.toString();
	}

	/**
	 * 删除SQL的前缀
	 * 
	 * @param clazz
	 * @return
	 */
	private String basicDelete(Class<?> clazz) {
		// Builds the DELETE prefix once per class and caches it for both the primary-key delete
		// and the column delete.
		String basicDelete = cache.getDeleteCache().getCache(clazz.getName() + "_columns");
		if (StringUtils.isBlank(basicDelete)) {
			basicDelete = DELETE + FROM + processor.loadTableName(clazz) + WHERE;
			cache.getDeleteCache().putCache(clazz.getName() + "_columns", basicDelete);
		}
		return basicDelete;
	}

}
