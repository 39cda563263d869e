/*
 * List cell shown when a list has nothing fresh to display, such as after a network error, with
 * message text and an optional click action. getView binds the layout, image and text views, then
 * picks one of two messages: when the list already holds data the image is hidden and a smaller,
 * title-coloured "has data" error is shown; otherwise the "no data" message is shown. The setters
 * and the click hook act on the views bound by the most recent getView.
 */
package com.obdanex.assistant.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.ListViewCell;

public class CommonListViewDefaultCell  extends ListViewCell{
	private DefaultLayoutClick mClick;
	private RelativeLayout defaultLayout;
	public CommonListViewDefaultCell(){
		super(R.layout.common_list_default_cell);
	}
	public CommonListViewDefaultCell(int layoutId) {
		super(layoutId);
	}
	private TextView defaultText;

	/**
	 * The text setters work only after getView has bound defaultText.
	 */
	public void setText(String errorText) {
		defaultText.setText(errorText);
	}

	public void setText(int id) {
		defaultText.setText(id);
	}
	
	public void setTextSize(float size){
		defaultText.setTextSize(size);
	}
	
	public void setTextColor(int color){
		defaultText.setTextColor(color);
	}	
	
	public void setLayoutHeght(int height) {
		// Heights of zero or less, and calls made before getView, are ignored.
		if(defaultLayout!=null&&height>0){
			ViewGroup.LayoutParams params=defaultLayout.getLayoutParams();
			params.height=height;
			defaultLayout.setLayoutParams(params);
		}
	}
	
	public void setOnDefaultButtonClickListener(DefaultLayoutClick buttonClick){
		// A null listener is ignored and leaves any earlier one in place; defaultLayout must
		// already be bound by getView when a listener is given.
		if(buttonClick!=null){
			mClick=buttonClick;
			defaultLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mClick!=null){
						mClick.onClick();
					}
				}
			});
		}
	}
	@Override
	public View getView(DataListAdapter adapter, int index, View convertView) {
		View view =  super.getView(adapter, index, convertView);
		defaultLayout=(RelativeLayout) view.findViewById(R.id.default_layout);
		defaultText = (TextView) view.findViewById(R.id.nullText);
		//获取列表item的数量
		if(adapter.getListView().getDataCount() != 0){
			ImageView mImage = (ImageView) view.findViewById(R.id.nullImage);
			mImage.setVisibility(View.GONE);
			setText(R.string.common_text_network_error_has_data);
			setTextSize(15);
			setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title));
		} else {
			setText(R.string.common_text_network_error_not_data);
		}
		return view;
	}
	public  interface DefaultLayoutClick{
		public void onClick();
	}
}
