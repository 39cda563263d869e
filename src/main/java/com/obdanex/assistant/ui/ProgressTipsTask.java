/*
 * Wraps a SilentTask with a waiting tip: the tip is shown just before the task runs and hidden
 * once a result arrives or the task is cancelled, so it is not left on screen either way.
 */
package com.obdanex.assistant.ui;

import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.task.SilentTask;

/**
 * 基于SilenceTask基础之上 针对网络请求的Task和等待提示框组件
 *
 */
public abstract class ProgressTipsTask extends SilentTask {

	public ProgressTipsTask(BasicActivity  activity){
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		//隐藏提示框
		TipDialog.hiddenWaitingTips();
	}

	@Override
	protected void onPostExecute(DataItemResult dataItem) {
		super.onPostExecute(dataItem);
		//隐藏提示框
		TipDialog.hiddenWaitingTips();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//显示提示框
		TipDialog.showWaitingTips(ProgressTipsTask.this);
	}
}
