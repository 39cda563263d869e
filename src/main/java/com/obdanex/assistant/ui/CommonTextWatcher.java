/*
 * Links an EditText found under a root view to an optional clear button and an optional Handler.
 * Construction only looks the views up and installs focus and click listeners. The bind methods
 * also register the object as the field's TextWatcher, and only then does typing toggle the clear
 * button and post change messages. Focus changes, edits and clear clicks are each reported to the
 * Handler as an empty message carrying one of the COMMON_TEXT_ codes, and every send is skipped
 * when no Handler was given.
 */
package com.obdanex.assistant.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 通用TextWatcher,主要用于可编辑Text下的文本变化监听
 *
 */
public class CommonTextWatcher implements TextWatcher {
	//文本已经清空按钮被点击
	public static final int COMMON_TEXT_CLEANED  = 100301;
	//文本发生变化
	public static final int COMMON_TEXT_CHANGED  = 100302;
	//焦点在Text上
	public static final int COMMON_TEXT_FOCUSED  = 100303;
	//焦点离开Text
	public static final int COMMON_TEXT_UNFOCUSED  = 100304;
	//文本无内容
	public static final int COMMON_TEXT_NOCONTENT  = 100305;
	
	//文本清理按钮
	private ImageView textCleaner = null;
	//文本输入框
	private EditText mText = null;
	//上层 Handler
	private Handler mHandler = null;
	//根布局
	private View mRootView = null;
	
	/**
	 * 通用文本过滤 ：用于根文本输入框、和清空文本按钮的统一管理
	 * @param rootView 根View
	 * @param textLayoutID 文本输入框 ：EditText
	 * @param cleanerLayoutID 文本清空按钮 ： ImageView
	 * @param handle
	 */
	public CommonTextWatcher(View rootView,int textLayoutID,int cleanerLayoutID,Handler handle){
		super();
		mHandler =  handle;
		mRootView = rootView;
		// Needs mRootView set first, because both view lookups search under it.
		initTextWatcher(textLayoutID,cleanerLayoutID);
	}
	
	/**
	 * 强行绑定
	 * @param rootView
	 * @param textLayoutID
	 * @param cleanerLayoutID
	 * @return 
	 */
	public static CommonTextWatcher bind(View rootView,int  textLayoutID,int  cleanerLayoutID){
		return bind(rootView,textLayoutID,cleanerLayoutID,null);
	}
	
	/**
	 * 强行绑定
	 * @param rootView
	 * @param textLayoutID
	 * @param cleanerLayoutID
	 * @param handle
	 * @return
	 */
	public static CommonTextWatcher bind(View rootView,int  textLayoutID,int  cleanerLayoutID,Handler handle){
		CommonTextWatcher watcher = new CommonTextWatcher(rootView, textLayoutID, cleanerLayoutID, handle);
		// mText stays null when the root is null or holds no view with that id; the watcher is
		// still returned but listens to nothing.
		if(watcher.mText != null){
			watcher.mText.addTextChangedListener(watcher);
		}
		return watcher;
	}
	
	/**
	 * 强制绑定
	 * @param edit 
	 * @param clear
	 * @return
	 */
	public static CommonTextWatcher bind(EditText edit,int  clear){
		return bind(edit, clear, null);
	}
	
	/**
	 * 强然绑定
	 * @param edit
	 * @param clear
	 * @param handle
	 * @return
	 */
	public static CommonTextWatcher bind(EditText edit,int  clear,Handler handle){
		CommonTextWatcher watcher = null;
		// Returns null when the field is null or has no parent. Otherwise the parent becomes the
		// root, so the clear button must sit inside that same parent.
		if(edit != null && edit.getParent() != null){
			watcher = new CommonTextWatcher((View)edit.getParent(), edit.getId(), clear, handle);
			if(watcher.mText != null){
				watcher.mText.addTextChangedListener(watcher);
			}
		}
		return watcher;
		
	}
	
	/**
	 * 初始化各参数
	 * @param textLayoutID
	 * @param cleanerLayoutID
	 */
	private void initTextWatcher(int  textLayoutID,int  cleanerLayoutID){
		if(mRootView != null){
			//获取text
			mText =(EditText) mRootView.findViewById(textLayoutID);
			if(mText != null){
				
				//焦点变化
				mText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

					@Override
					public void onFocusChange(View v, boolean isFocused) {
						if(v == mText && mHandler != null){
							mHandler.sendEmptyMessage(isFocused ? COMMON_TEXT_FOCUSED : COMMON_TEXT_UNFOCUSED);
						}
					}
					
				});
				
				//获取文本清理按钮
				textCleaner = (ImageView)mRootView.findViewById(cleanerLayoutID);
				if(textCleaner != null){
					//获取文本内容length
					String myText = mText.getText().toString().trim();
					//初始设置
					textCleaner.setVisibility(myText.length() >0 ? View.VISIBLE : View.GONE);
					//绑定点击事件
					textCleaner.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(textCleaner == v){
								// When the watcher is registered, clearing the text runs
								// afterTextChanged first. The Handler therefore gets
								// COMMON_TEXT_CHANGED and the button hides before
								// COMMON_TEXT_CLEANED is sent.
								mText.setText("");
								//发送清除消息
								if(mHandler != null){
									mHandler.sendEmptyMessage(COMMON_TEXT_CLEANED);
								}
							}
						}
					});
					
				}
			}
			
		}
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		if (textCleaner != null) {
			// Unlike the initial check, any character counts here, spaces included.
			if (s.length() > 0) {
				textCleaner.setVisibility(View.VISIBLE);
			}else {
				textCleaner.setVisibility(View.GONE);
			}
		}
		if(mHandler != null){
			mHandler.sendEmptyMessage(COMMON_TEXT_CHANGED);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
	}

}
