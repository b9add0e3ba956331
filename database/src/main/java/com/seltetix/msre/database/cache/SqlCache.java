/*
 * Lazily created, process-wide holder of five least-recently-used caches, each limited to 100
 * entries. instance() is synchronized, so threads that call it at the same time receive one shared
 * object. SQLBuilder reads and writes the select, insert, update and delete caches through these
 * getters.
 */
package com.seltetix.msre.database.cache;

public class SqlCache {

	private static SqlCache instance;

	private EntityCache entityCache = new EntityCache(100);

	private InsertCache insertCache = new InsertCache(100);

	private UpdateCache updateCache = new UpdateCache(100);

	private DeleteCache deleteCache = new DeleteCache(100);

	private SelectCache selectCache = new SelectCache(100);

	private SqlCache() {
		
	}

	public static synchronized SqlCache instance() {
		if (null == instance) {
			instance = new SqlCache();
		}
		return instance;
	}

	public EntityCache getEntityCache() {
		return entityCache;
	}

	public InsertCache getInsertCache() {
		return insertCache;
	}

	public UpdateCache getUpdateCache() {
		return updateCache;
	}

	public DeleteCache getDeleteCache() {
		return deleteCache;
	}

	public SelectCache getSelectCache() {
		return selectCache;
	}

}
