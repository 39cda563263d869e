/*
 * Lets the user type feedback and a contact, then sends both to the server in a background task
 * and closes the screen once the server accepts them. setupViews wires the send button, the
 * keyboard action of the contact box and a live character counter. Both the button and the
 * keyboard action go through sendFeedBack, which checks the inputs, and startTask, which checks
 * the network before starting SendFeedBackTask. The trimmed texts are kept in content and contact
 * so the task can read them, and taskIsRunning stops a second send while one is in flight.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.CommonTextWatcher;
import com.obdanex.assistant.ui.ProgressTipsTask;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.misc.Tips;
import com.cysanix.lib_v1.net.NetworkManager;

/*
 * 用户反馈
 */
public class FeedBackActivity extends BasicActivity implements
		View.OnClickListener, TextWatcher {
	private EditText adviceContent = null;
	private EditText userContactWay = null;
	private Button contentSendBt = null;
	/**
	 * Trimmed feedback text stored by sendFeedBack and backToParentActivity; SendFeedBackTask
	 * posts this field, not the edit box.
	 */
	private String content = null;
	private String contact = null;
	/**
	 * True from the moment a task starts until it reports an error; sendFeedBack checks it before
	 * starting a task when both fields are filled.
	 */
	private boolean taskIsRunning = false;
	private ImageView deleteImage;// 输入内容清空
	private TextView descriptionLength; // 字数统计
	/**
	 * Only drives the counter text: the format gets the current length as a string and this limit,
	 * e.g. "37" and 200.
	 */
	private final int INFORM_MAX_CONTENT = 200; // 举报的文字最多字数

	/**
	 * Starts the screen with an empty extras bundle, so onInitParams has nothing to read.
	 */
	public static void showFeedBack(Context context) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(context, FeedBackActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.feed_back);
		deleteImage = (ImageView) findViewById(R.id.content_clean);
		deleteImage.setOnClickListener(this);

		contentSendBt = (Button) findViewById(R.id.advice_feedback_send_bt);
		contentSendBt.setOnClickListener(this);

		adviceContent = (EditText) findViewById(R.id.advice_content);
		adviceContent.addTextChangedListener(this);
		descriptionLength = (TextView) findViewById(R.id.descriptionLength);
		// Fills the counter once for the initial text; afterTextChanged keeps it in step from then
		// on.
		descriptionLength.setText(String.format(
				this.getString(R.string.common_text_words_limit_format),
				String.valueOf(adviceContent.getText().toString().length()),
				INFORM_MAX_CONTENT));

		// 联系方式点击“发送”，执行发送到服务器
		userContactWay = (EditText) findViewById(R.id.advice_user_contact_way);
		CommonTextWatcher.bind(userContactWay, R.id.content_clean);

		userContactWay.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action_id, KeyEvent event) {
				// Returning true tells the editor the action was handled. While an alert or
				// waiting dialog is up nothing is sent. A key press (ACTION_DOWN) is swallowed,
				// its release (ACTION_UP) sends and returns false, and a null event, as from the
				// soft keyboard's action button, sends and returns true, so one physical Enter
				// sends once.
				boolean doit = true;
				if (!Tips.isAlertShowing() && !Tips.isWatingDialogShowing()) {
					if (event != null && KeyEvent.ACTION_DOWN == event.getAction()) {

					} else if (event != null && KeyEvent.ACTION_UP == event.getAction()) {
						doit = false;
						sendFeedBack();
					} else {
						sendFeedBack();
					}
				}
				return doit;
			}
		});
	}

	/**
	 * 检查反馈内容并发送
	 */
	public void sendFeedBack() {
		content = adviceContent.getText().toString().trim();
		contact = userContactWay.getText().toString().trim();
		// Empty feedback stops here with an alert. Empty contact asks for confirmation and starts
		// the task only on the positive button; otherwise the task starts unless one is already
		// running.
		if (content.length() < 1) {
			TipDialog.showAlert(this.getString(R.string.themore_feedback_tips_no_content));
		} else if (contact.length() < 1) {
			TipDialog.showConfirm(this.getString(R.string.themore_feedback_tips_no_contact),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (whichButton == DialogInterface.BUTTON_POSITIVE) { // 确认键
								startTask();
							}
						}
					});
		} else {
			if (!taskIsRunning) {
				startTask();
			}
		}
	}

	/**
	 * 发送至后台
	 */
	private void startTask() {
		// Without a connection only a tip is shown and taskIsRunning is left as it was.
		if (!NetworkManager.networkIsConnected()) {
			TipDialog.showTips(R.string.common_text_netconnect_not_good);
		} else {
			SendFeedBackTask feedBackTask = new SendFeedBackTask();
			// Set before the task starts, so a second press of send at once is ignored. Cleared
			// again only on error so the user can retry. On success the activity finishes and the
			// flag is never reset.
			taskIsRunning = true;
			feedBackTask.execute("");
		}
	}

	@Override
	protected void backToParentActivity() {
		// 取得输入框当前信息
		content = adviceContent.getText().toString().trim();
		// Non-empty trimmed text asks before leaving so typed feedback is not dropped by one
		// press; blank or whitespace-only text closes at once.
		if (content.length() > 0) {
			TipDialog.showConfirm(this.getString(R.string.common_dialog_confirm_title),
					this.getString(R.string.feedback_tips_exit_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (whichButton == DialogInterface.BUTTON_POSITIVE) { // 确认键
								finish();
							}
						}
					});
		} else {
			finish();
		}
	}

	// 意见反馈提交到后台
	@SuppressWarnings("rawtypes")
	private class SendFeedBackTask extends ProgressTipsTask {

		public SendFeedBackTask() {
			super(FeedBackActivity.this);
		}

		@Override
		protected DataItemResult doInBackground(String... params) {
			// Sends the values stored when send was pressed; edits made after that do not reach
			// the server.
			return DataMainProcess.add_feedback(content, contact);
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			// Both branches show the server's message; only an error allows sending again, while
			// success closes the screen.
			if (result.hasError) {
				taskIsRunning = false;
				TipDialog.showTips(result.message);
			} else {
				TipDialog.showTips(result.message);
				FeedBackActivity.this.finish();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counts the untrimmed text, so spaces and line breaks add to the number shown.
		descriptionLength.setText(String.format(
				this.getString(R.string.common_text_words_limit_format),
				String.valueOf(adviceContent.getText().toString().length()),
				INFORM_MAX_CONTENT));

	}

	@Override
	public void onClick(View v) {
		// Only the send button acts here; clicks from any other view that uses this listener, such
		// as the clear icon, fall through.
		if (v == this.contentSendBt) {
			sendFeedBack();
		}

	}
}
