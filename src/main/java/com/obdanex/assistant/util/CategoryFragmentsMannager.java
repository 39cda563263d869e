/*
 * Keeps a static registry of AssistantHomeFragment instances keyed by tag, an ordered list of
 * tags, and the current fragment, so that category screens can reuse fragments and drop the ones
 * they no longer need. The tag list and the fragment cache are separate: addFragmentTag fills one
 * and pushFragment or updateFragment the other. removeFragmentExceptTag and finishAllFragments
 * change both, and removeFragmentExceptTag also removes fragments from a FragmentManager. Most
 * cache methods synchronize on the class; the tag-list methods do not.
 */
package com.obdanex.assistant.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdanex.assistant.pages.fragment.AssistantHomeFragment;
import com.cysanix.lib_v1.app.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CategoryFragmentsMannager {
	
	private static final String TAG = "categoryFragments";

	/**
	 * Set through setCurrentFragment or by removeFragmentExceptTag.
	 */
	private static AssistantHomeFragment curFragment = null;
	/**
	 * pushFragment never replaces an entry for an existing tag; updateFragment always does.
	 */
	private static HashMap<String, AssistantHomeFragment> fragmentCache = new HashMap<String, AssistantHomeFragment>();
	private static boolean debug = false;
	/**
	 * Keeps tags unique and in the order they were added.
	 */
	private static ArrayList<String> fragmentTag = new ArrayList<>();
	
	/**
	 * 添加fragment的tag
	 */
	public static void addFragmentTag(String tag) {
		if (!fragmentTag.contains(tag)) {
			fragmentTag.add(tag);
		}
	}
	
	/**
	 * 删除fragment的tag
	 */
	public static void removeFragmentTag(String tag) {
		if (fragmentTag.contains(tag)) {
			fragmentTag.remove(tag);
		}
	}
	
	/**
	 * 删除所有tag
	 */
	public static void removeAllFragmentTag() {
		fragmentTag.clear();
	}
	
	/**
	 * 获取所有fragment的tag
	 */
	public static ArrayList<String> getFragmentTags() {
		// Returns the live list rather than a copy, so a caller's changes alter the registry.
		return fragmentTag;
	}
	
	/**
	 * 重置当前fragment及缓存
	 */
	public static void reset() {
		// Empties the cache without calling onDestroyView on the fragments and leaves the tag list
		// unchanged.
		curFragment = null;
		fragmentCache.clear();
	}
	
	/**
	 * 除了指定tag的fragment之外，其他fragment都删除
	 */
	public static void removeFragmentExceptTag(String tag, FragmentManager fm) {
		
		FragmentTransaction ft = fm.beginTransaction();
		
		// Removing through the iterator allows the list to change while it is walked. Every other
		// tag is dropped from the list and the cache (calling onDestroyView), and its fragment is
		// removed from the FragmentManager in one transaction committed at the end. If the kept
		// tag is not in the list, curFragment is left unchanged.
		Iterator<String> it = fragmentTag.iterator();
		
		while (it.hasNext()) {
			
			String key = it.next();
			if (key.equals(tag)) {
				// The current fragment becomes the cached fragment for the kept tag, which is null
				// if that tag was never cached.
				curFragment = getFragmentFromCache(key);
			}else {
				it.remove();
				removeFragment(key);
				Fragment fragment = fm.findFragmentByTag(key);
				if (fragment != null) {
					ft.remove(fragment);
				}
			}
		}
		ft.commit();
	}
	
	/**
	 * 获取fragmentTag大小
	 */
	public static int getFragmentTagSize() {
		return fragmentTag == null ? 0 : fragmentTag.size();
	}
	
	/**
	 * 设置当前fragment
	 */
	public static synchronized void setCurrentFragment(AssistantHomeFragment fragment) {
		curFragment = fragment;
	}
	
	/**
	 * 获取当前fragment，同步
	 */
	public static synchronized AssistantHomeFragment getCurrentFragment() {
		return curFragment;
	}
	

	/**
	 * 获取缓存fragment大小
	 */
	public static int getFragmentCacheSize() {
		synchronized (CategoryFragmentsMannager.class) {
			return fragmentCache.size();
		}
	}
	
	/**
	 * 获取缓存fragment的key集合
	 */
	public static synchronized Set<String> getCacheFragmentsTags() {
		
		// Returns null, not an empty set, when the cache is empty; otherwise it returns the map's
		// live key view.
		return fragmentCache.size() < 1 ? null : fragmentCache.keySet();
	}
	
	/**
	 * 销毁所有缓存的Fragment
	 */
	public static synchronized void finishAllFragments() {
		if (fragmentCache.size() < 1) {
			return;
		}
		// 遍历
		Set<Map.Entry<String, AssistantHomeFragment>> set = fragmentCache.entrySet();
		Iterator<Map.Entry<String, AssistantHomeFragment>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, AssistantHomeFragment> entry = it.next();
			AssistantHomeFragment fragment = entry.getValue();
			// Entries with a null fragment are skipped and stay in the map, while the tag list is
			// cleared regardless.
			if (fragment != null) {
				fragment.onDestroyView();
				it.remove();
			}
		}
		removeAllFragmentTag();
	}
	/**
	 * 根据参数获取Fragment
	 */
	public static synchronized AssistantHomeFragment getFragmentFromCache(String tag) {
		if (tag == null || fragmentCache.size() < 1) {
			return null;
		}
		return fragmentCache.get(tag);
	}
	
	/**
	 * 入栈
	 */
	public static synchronized void pushFragment(AssistantHomeFragment fragment, String tag) {
		// The first fragment pushed for a tag is kept, and later pushes for that tag are ignored.
		if (fragment != null && tag != null && !fragmentCache.containsKey(tag)) {
			fragmentCache.put(tag, fragment);
		}
	}
	
	/**
	 * 移除系统缓存的Fragment
	 */
	public static synchronized void removeSysFragment(String tag, FragmentManager fm) {
		
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null) {
			ft.remove(fragment);
		}	
		ft.commit();
	}
	
	/**
	 * 根据参数移除指定Fragment
	 */
	public static synchronized void removeFragment(String tag) {
		if (fragmentCache.size() < 1 || tag == null) {
			return;
		}
		// 遍历
		Set<Map.Entry<String, AssistantHomeFragment>> set = fragmentCache.entrySet();
		Iterator<Map.Entry<String, AssistantHomeFragment>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, AssistantHomeFragment> entry = it.next();
			String key = entry.getKey();
			AssistantHomeFragment fragment = entry.getValue();
			// 找出参数并删除
			if (key.equals(tag) && fragment != null) {
				fragment.onDestroyView();
				it.remove();
				break;
			}
		}
	}
	
	/**
	 * 根据参数修改指定Fragment，若没有则新增
	 */
	public static synchronized void updateFragment(String tag, AssistantHomeFragment fragment) {
		if (tag != null) {
			// Adds or replaces the entry, which may be a null fragment.
			fragmentCache.put(tag, fragment);
		}
	}
	
	/**
	 * 一些调试信息，输出字段
	 */
	public static synchronized void dumpFragment() {
		
		// Output happens only when debug is true; it is logged at error level under TAG.
		if (fragmentCache.size() < 1 || !debug) {
			return;
		}
		
		Set<Map.Entry<String, AssistantHomeFragment>> set = fragmentCache.entrySet();
		Iterator<Map.Entry<String, AssistantHomeFragment>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, AssistantHomeFragment> entry = it.next();
			AppUtil.error(TAG, "key: " + entry.getKey() + " value: " + entry.getValue().getCategoryId() 
					+ "\n");
		}
	}
}
