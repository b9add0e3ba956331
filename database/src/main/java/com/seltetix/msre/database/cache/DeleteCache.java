/*
 * Bounded cache of delete statement strings, built on an access-ordered LinkedHashMap. Once the
 * size passes the capacity, removeEldestEntry drops the entry used least recently. For example,
 * with capacity 2, putting a and b, reading a, then putting c evicts b. putCache and getCache are
 * synchronized.
 */
package com.seltetix.msre.database.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeleteCache extends LinkedHashMap<String, String> {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private int capacity = 16;

	public DeleteCache(int capacity) {
		// The true argument selects access order, which evicts by least recent use rather than
		// insertion order.
		super(16, .75f, true);
		if (capacity > 0) {
			this.capacity = capacity;
		}
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
		return super.size() > capacity;
	}

	/**
	 * @MethodName: putCache
	 * @Description:DeleteCache设置缓存方法
	 * @param key
	 * @param value
	 */
	public synchronized void putCache(String key, String value) {
		this.put(key, value);
	}

	/**
	 * @MethodName: getCache
	 * @Description:DeleteCache获取缓存方法
	 * @param key
	 * @return
	 */
	public synchronized String getCache(String key) {
		String value = this.get(key);
		if (StringUtils.isNotBlank(value)) {
			// The non-blank value is put back under the same key, and that access moves the entry
			// to the most recently used end.
			this.put(key, value);
		}
		return value;
	}

}
