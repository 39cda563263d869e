/*
 * Tracks the process's open activities in a list ordered oldest to newest, plus an optional
 * explicit current activity, all guarded by the class lock. Callers push and remove activities
 * themselves. The bulk operations finishAll, popToActivity and noticeActivity loop over a snapshot
 * from copyStack, because removeActivity shrinks the real list while they run.
 */
package com.cysanix.lib_v1.app;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面（Activity）的栈和当前界面
 */
public class AppActivities {

	/**
	 * pushActivity refuses duplicates, so each activity appears once; index 0 is the oldest.
	 */
	private static final List<Activity> stack = new ArrayList<Activity>();
	/**
	 * Cleared when that same instance is removed; while null, getCurrentActivity falls back to the
	 * top of the list.
	 */
	private static Activity currentActivity = null;

	/** 当前界面；没有设置时取栈顶 */
	public static synchronized Activity getCurrentActivity() {
		if (currentActivity == null && !stack.isEmpty()) {
			return stack.get(stack.size() - 1);
		}
		return currentActivity;
	}

	public static synchronized void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static synchronized void pushActivity(Activity activity) {
		if (activity != null && !stack.contains(activity)) {
			stack.add(activity);
		}
	}

	public static synchronized void removeActivity(Activity activity) {
		stack.remove(activity);
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public static synchronized int getActivityStackSize() {
		return stack.size();
	}

	/** 栈中界面的类名，例如 "/LoadingADActivity/SlidingMenuBaseActivity" */
	public static synchronized String getActivityPath() {
		// Runs bottom to top, so the last segment is the newest activity; an empty list gives "".
		StringBuilder path = new StringBuilder();
		for (Activity activity : stack) {
			path.append('/').append(activity.getClass().getSimpleName());
		}
		return path.toString();
	}

	private static synchronized List<Activity> copyStack() {
		return new ArrayList<Activity>(stack);
	}

	/** 从栈顶开始关闭所有界面 */
	static void finishAll() {
		List<Activity> activities = copyStack();
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).finish();
			removeActivity(activities.get(i));
		}
	}

	/**
	 * 关闭栈中最上面一个 activityClass 界面之上的所有界面；栈中没有时打开它并关闭其余界面
	 */
	public static void popToActivity(Class<? extends Activity> activityClass) {
		// The first match from the top becomes current and ends the walk; every activity above it
		// has already been finished and removed.
		List<Activity> activities = copyStack();
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activityClass.isInstance(activity)) {
				setCurrentActivity(activity);
				return;
			}
			activity.finish();
			removeActivity(activity);
		}
		// Reached only when nothing matched and every activity was finished; the former top one
		// starts activityClass with CLEAR_TOP, and an empty list starts nothing.
		Activity from = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		if (from != null) {
			from.startActivity(new Intent(from, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	/**
	 * 通知栈中每个界面：调用它名为 methodName 的方法（可以是 protected），
	 * 值为 Boolean 时先找带一个 boolean 参数的方法，没有时调用无参数的方法
	 */
	public static void noticeActivity(final String methodName, final Object value) {
		for (final Activity activity : copyStack()) {
			final Method method = findMethod(activity.getClass(), methodName, value instanceof Boolean);
			if (method == null) {
				continue;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// getDeclaredMethod also returns protected methods, which invoke rejects
						// without this; the one-parameter form is found only for a Boolean value,
						// which invoke unboxes.
						method.setAccessible(true);
						if (method.getParameterTypes().length == 1) {
							method.invoke(activity, value);
						} else {
							method.invoke(activity);
						}
					} catch (Exception e) {
						AppUtil.print(e);
					}
				}
			});
		}
	}

	private static Method findMethod(Class<?> cls, String name, boolean withBoolean) {
		// Climbs from the class through its superclasses; at each level the boolean overload wins,
		// and the first level with either match ends the search.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			if (withBoolean) {
				try {
					return c.getDeclaredMethod(name, boolean.class);
				} catch (NoSuchMethodException e) {
				}
			}
			try {
				return c.getDeclaredMethod(name);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}
}
