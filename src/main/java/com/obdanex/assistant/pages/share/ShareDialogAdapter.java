package com.obdanex.assistant.pages.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;

import java.util.List;

/**
 * 分享面板的宫格：每格一个图标和一个名称
 */
public class ShareDialogAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Integer> imgList;
	private List<String> titleList;

	public ShareDialogAdapter(Context context, List<Integer> imgList, List<String> titleList) {
		this.inflater = LayoutInflater.from(context);
		this.imgList = imgList;
		this.titleList = titleList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return titleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_dialog_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_dialog_item_img)).setImageResource(imgList.get(position));
		((TextView) convertView.findViewById(R.id.share_dialog_item_text)).setText(titleList.get(position));
		return convertView;
	}
}
