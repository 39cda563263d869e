/*
 * Tracks AsyncTasks so they can all be stopped together. Adding and clearing are synchronized on
 * the manager, so calls made from different threads don't race.
 */
package com.cysanix.lib_v1.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个界面的后台任务；clear() 取消其中未结束的任务
 */
public class AsyncTaskManager {

	private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();

	public synchronized void addTask(AsyncTask<?, ?, ?> task) {
		// Null and already-registered tasks are ignored, so adding the same task twice is
		// harmless.
		if (task != null && !tasks.contains(task)) {
			tasks.add(task);
		}
	}

	public synchronized void clear() {
		for (AsyncTask<?, ?, ?> task : tasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				// cancel(true) may interrupt a running doInBackground, and a cancelled task gets
				// onCancelled instead of onPostExecute.
				task.cancel(true);
			}
		}
		// Finished tasks are dropped as well, which leaves the manager empty and ready for reuse.
		tasks.clear();
	}
}
