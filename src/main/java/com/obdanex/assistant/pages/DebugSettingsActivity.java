/*
 * Edits the debug HTTP proxy: host and port editors start from AppUtil.getDebugProxyHttpHost(),
 * and a checkbox turns the proxy on or off. Saving can start from the save button or the port
 * editor's keyboard action. It hides the keyboard, stores the host and parsed port through
 * AppUtil, shows a done tip and closes the screen. The checkbox stores its state as soon as it
 * changes, separately from saving.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.ui.BasicActivity;
import com.obdanex.assistant.ui.CommonTextWatcher;
import com.obdanex.assistant.views.dialog.TipDialog;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.misc.StringCoreUtil;
import com.cysanix.lib_v1.misc.Tips;

import org.apache.http.HttpHost;

public class DebugSettingsActivity extends BasicActivity implements View.OnClickListener {
	
	private EditText mHttpProxyHostEditor = null;
	private EditText mHttpProxyPortEditor = null;
	
	public static void showActivity(BasicActivity rootActivity) {
		
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(rootActivity, DebugSettingsActivity.class);
		intent.putExtras(bundle);
		rootActivity.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.debug_save:
			// save debug setting
			onDebugSettingsSave();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.debug_settings);
		
		// http proxy
	    HttpHost curProxy = AppUtil.getDebugProxyHttpHost();
		
		// editor & clean
		mHttpProxyHostEditor = (EditText) findViewById(R.id.http_host);
		CommonTextWatcher.bind(mHttpProxyHostEditor, R.id.http_host_clean);
		// With no stored proxy, both editors start empty. The cursor is then placed after the host
		// text.
		mHttpProxyHostEditor.setText(curProxy != null ? curProxy.getHostName() : "");
		mHttpProxyHostEditor.setSelection(mHttpProxyHostEditor.getText().toString().length());
		mHttpProxyPortEditor = (EditText) findViewById(R.id.http_port);
		mHttpProxyPortEditor.setText(curProxy != null ? String.valueOf(curProxy.getPort()) : "");
		CommonTextWatcher.bind(mHttpProxyPortEditor, R.id.http_port_clean);
		
		mHttpProxyPortEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Does nothing while an alert or waiting dialog is up. A hardware Enter sends
				// ACTION_DOWN, which is consumed, then ACTION_UP, which saves, so one press saves
				// once. A soft-keyboard action arrives with a null event and also saves.
				if (Tips.isAlertShowing() || Tips.isWatingDialogShowing()) {
					return true;
				}
				
				// key down is consumed without saving
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				
				if (event != null && KeyEvent.ACTION_UP == event.getAction()) { 
					onDebugSettingsSave();
					return false;
				}
				
				onDebugSettingsSave();
		          return true;
		      }
		});
		
		// save button
		Button saveBtn = (Button) findViewById(R.id.debug_save);
		saveBtn.setOnClickListener(this);
		
		// http proxy enable
	    CheckBox proxyEnableCheckBox = (CheckBox) findViewById(R.id.http_proxy_enable);
	    // The listener is attached after setChecked, so setting the stored state here does not
	    // write it back.
	    proxyEnableCheckBox.setChecked(AppUtil.getDebugProxyEnable());
	    proxyEnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			    AppUtil.setDebugProxyEnable(isChecked);
			}
	    });
	}
	
	/**
	 * 保存调试设置
	 */
	private void onDebugSettingsSave() {
		
		// host, port
		String host = mHttpProxyHostEditor.getText().toString().trim();
		// Both values are trimmed. The port string is converted to an int by
		// StringCoreUtil.strToInt before storing.
		String port = mHttpProxyPortEditor.getText().toString().trim();
		
		View view = this.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the dialog check, so it closes even when the save is
		// skipped.
		if (imm != null && view != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// If an alert or waiting dialog is showing, nothing is stored and the screen stays open.
		if (Tips.isWatingDialogShowing() || Tips.isAlertShowing()) {
			return;
		}
		
		// Host and port are stored in one call. The tip is shown and then finish closes this
		// screen.
		AppUtil.setDebugProxyHttpHost(host, StringCoreUtil.strToInt(port));
		TipDialog.showTips(getString(R.string.common_text_done));

		finish();
	}
}
