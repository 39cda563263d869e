/*
 * Base for background tasks that hand their result straight to code; subclasses supply
 * doInBackground and onTaskFinished.
 */
package com.cysanix.lib_v1.task;

import android.os.AsyncTask;

import com.cysanix.lib_v1.data.DataItemResult;

/**
 * 不显示界面的后台任务；完成后在界面线程中调用 onTaskFinished（结果可能为 null）
 */
public abstract class SilentTask extends AsyncTask<String, Integer, DataItemResult> {

	@Override
	protected void onPostExecute(DataItemResult result) {
		super.onPostExecute(result);
		// AsyncTask skips onPostExecute for a cancelled task, so onTaskFinished is not called
		// after a cancel.
		onTaskFinished(result);
	}

	protected abstract void onTaskFinished(DataItemResult result);
}
