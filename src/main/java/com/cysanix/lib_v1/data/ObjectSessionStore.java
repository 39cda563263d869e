/*
 * Process-wide map from generated handles to objects, guarded by the class lock; each handle works
 * for one pop, and objects never popped stay in the map.
 */
package com.cysanix.lib_v1.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 在进程内暂存对象，用字符串句柄在界面之间传递（例如放入 Bundle）
 */
public class ObjectSessionStore {

	private static final Map<String, Object> objects = new HashMap<String, Object>();
	private static long counter = 0;

	/**
	 * 存入对象，返回取回它的句柄
	 */
	public static synchronized String insertObject(Object object) {
		// The counter alone keeps handles unique within one process; the third insert gives
		// "session-3-" followed by the nanoTime.
		String key = "session-" + (++counter) + "-" + System.nanoTime();
		objects.put(key, object);
		return key;
	}

	/**
	 * 取回并移除对象；未知句柄返回 null
	 */
	public static synchronized Object popObject(String key) {
		return key == null ? null : objects.remove(key);
	}
}
