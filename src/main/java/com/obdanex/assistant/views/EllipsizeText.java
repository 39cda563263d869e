package com.obdanex.assistant.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超出最大行数时末尾显示省略号的文本
 */
public class EllipsizeText extends TextView {

	public EllipsizeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
