/*
 * Bounded cache of ColumnField lists keyed by string, built on an access-ordered LinkedHashMap.
 * Once the size passes the capacity, removeEldestEntry drops the entry used least recently. The
 * synchronized putCache and getCache serialize access through those methods.
 */
package com.seltetix.msre.database.cache;

import com.seltetix.msre.metadata.meta.ColumnField;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityCache extends LinkedHashMap<String, List<ColumnField>> {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 16 when the constructor receives zero or a negative capacity.
	 */
	private int capacity = 16;

	public EntityCache(int capacity) {
		super(16, .75f, true);
		if (capacity > 0) {
			this.capacity = capacity;
		}
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, List<ColumnField>> eldest) {
		return super.size() > capacity;
	}

	/**
	 * @MethodName: putCache
	 * @Description:EntityCache设置缓存方法
	 * @param key
	 * @param value
	 */
	public synchronized void putCache(String key, List<ColumnField> value) {
		this.put(key, value);
	}

	/**
	 * @MethodName: getCache
	 * @Description:EntityCache获取缓存方法
	 * @param key
	 * @return
	 */
	public synchronized List<ColumnField> getCache(String key) {
		List<ColumnField> value = this.get(key);
		if (null != value && !value.isEmpty()) {
			// Only non-null, non-empty lists are put back, so an empty list is returned without
			// that second access.
			this.put(key, value);
		}
		return value;
	}

}
