package com.obdanex.assistant.pages.share;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.constant.AppSettings;
import com.obdanex.assistant.models.DataMainProcess;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.CommonTextWatcher;
import com.obdanex.assistant.ui.ProgressTipsTask;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;

/**
 * 新浪微博和腾讯微博的发送页面
 * 
 * 由 ContentShareUtil.weiboShare(已授权时) 或 WeiboAuthorizeActivity(授权成功后，带 oauth_info) 调起，
 * 内容最多 AppSettings.WEIBO_SHARE_MAX_CONTENT 个字，经 DataMainProcess.util_weibo_sendmsg 发送。
 */
public class WeiboSendActivity extends BasicActivity implements View.OnClickListener, TextWatcher {

	private EditText shareInfo;
	private TextView countLength;
	private Button sendBtn;
	private String share_txt;
	private String share_img;
	private String share_target;
	private DataItemDetail oauthInfo;
	private boolean taskIsRunning = false;

	@Override
	protected void onInitParams(Bundle bundle) {
		share_txt = bundle.getString("share_txt", "");
		share_img = bundle.getString("share_img", "");
		share_target = bundle.getString("share_target", "");
		oauthInfo = bundle.getParcelable("oauth_info");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.share_weibo_send);
		boolean isSina = share_target != null && share_target.contains("sina");
		if (oauthInfo == null) {
			oauthInfo = isSina ? ContentShareUtil.getSinaOauthInfo() : ContentShareUtil.getQQOauthInfo();
		}
		setTitle(isSina ? R.string.share_sina_weibo : R.string.share_qq_weibo);
		((TextView) findViewById(R.id.weiboid)).setText(oauthInfo == null ? "" : oauthInfo.getString("USER_NAME"));
		countLength = (TextView) findViewById(R.id.countlength);
		shareInfo = (EditText) findViewById(R.id.shareinfo);
		shareInfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(AppSettings.WEIBO_SHARE_MAX_CONTENT) });
		shareInfo.addTextChangedListener(this);
		CommonTextWatcher.bind(findViewById(R.id.edittextlayout), R.id.shareinfo, R.id.content_clean);
		shareInfo.setText(share_txt == null || share_txt.length() < 1 ? getString(R.string.share_default_share_text) : share_txt);
		sendBtn = (Button) findViewById(R.id.sharesmsbt);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == sendBtn && !taskIsRunning) {
			if (shareInfo.getText().toString().trim().length() < 1) {
				TipDialog.showAlert(getString(R.string.share_default_share_text));
			} else if (oauthInfo == null) {
				TipDialog.showTips(R.string.share_accredit_fail);
			} else {
				new SendWeiboTask().execute("");
			}
		}
	}

	private class SendWeiboTask extends ProgressTipsTask {

		private final String content = shareInfo.getText().toString().trim();

		public SendWeiboTask() {
			super(WeiboSendActivity.this);
			taskIsRunning = true;
		}

		@Override
		protected DataItemResult doInBackground(String... params) {
			return DataMainProcess.util_weibo_sendmsg(content, share_img == null ? "" : share_img, share_target,
					oauthInfo.getString("OAUTH_TOKEN"), oauthInfo.getString("OAUTH_TOKEN_SECRET"));
		}

		@Override
		protected void onTaskFinished(DataItemResult result) {
			taskIsRunning = false;
			if (result.hasError) {
				TipDialog.showTips(result.message);
			} else {
				TipDialog.showTips(result.message.length() > 0 ? result.message : getString(R.string.share_tips_submit_success));
				finish();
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
		countLength.setText(String.format(getString(R.string.common_text_words_limit_format),
				String.valueOf(s.length()), AppSettings.WEIBO_SHARE_MAX_CONTENT));
	}
}
