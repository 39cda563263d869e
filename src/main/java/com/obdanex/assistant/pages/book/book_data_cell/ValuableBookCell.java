/*
 * Builds each row of an article list by filling a recycled row view with the item's image, title
 * and two-line summary, read from the list view's own data at that position. Special items are
 * checked against the topic read cache and get a right-hand icon. Other items are checked against
 * the article read cache and have any icon cleared. Read rows show both title and summary in the
 * read colour.
 */
package com.obdanex.assistant.pages.book.book_data_cell;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.util.AppMainForAssistant;
import com.obdanex.assistant.util.HasReadUtil;
import com.obdanex.assistant.util.imageload_util.ImageDownLoadUtil;
import com.obdanex.assistant.views.EllipsizeText;
import com.obdanex.assistant.views.listview.DataPullListView;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.ListViewCell;

/**
 * @Description: 文章列表 item Cell 生成类
 */

public class ValuableBookCell extends ListViewCell {

	private FragmentActivity activity;
	private DataPullListView listview;

	public ValuableBookCell(FragmentActivity context, DataPullListView listview) {

		// Gives the row layout to the superclass, whose getView is called first in getView below.
		super.setLayoutID(R.layout.book_valuable_list_item);
		this.activity = context;
		this.listview = listview;
	}

	@Override
	public View getView(DataListAdapter adapter, int position, View convertView) {

		View tempView = super.getView(adapter, position, convertView);
		ImageDownLoadUtil imageloadutil = new ImageDownLoadUtil();
		// The row data comes from the list view's data at the same position, not from the adapter
		// argument.
		DataItemDetail detailItem = listview.getListData().getItem(position);

		ImageView image = (ImageView) tempView.findViewById(R.id.valuable_book_content_image);
		TextView title = (TextView) tempView.findViewById(R.id.valuable_book_content_title);
		EllipsizeText summary = (EllipsizeText) tempView.findViewById(R.id.valuable_book_content_summary);
		// The summary is capped at two lines on every bind, including bind of a reused view.
		summary.setMaxLines(2);

		// The URL is trimmed before download, so surrounding whitespace in the data does not reach
		// the loader.
		String url = detailItem.getString("imgurl").trim();
		imageloadutil.download(activity, url, image);
		title.setText(detailItem.getString("title"));

		// The special flag chooses both the read cache key and the title icon, so each branch sets
		// colours and the icon together.
		if (detailItem.getBoolean("is_special")) {

			if (HasReadUtil.hasRead(detailItem.getString("id"), "CACHE_TOPIC_HAS_READ")) {
				title.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title_hasread));
				summary.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title_hasread));
			} else {
				title.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title));
				summary.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_content));
			}

			Drawable specialDraw = activity.getResources().getDrawable(R.drawable.home_special_icon);
			title.setCompoundDrawablesWithIntrinsicBounds(null, null, specialDraw, null);

		} else {
			if (HasReadUtil.hasRead(detailItem.getString("id"), "CACHE_ARTICLES_HAS_READ")) {
				title.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title_hasread));
				summary.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title_hasread));
			} else {
				title.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_title));
				summary.setTextColor(AppMainForAssistant.getApp().getResources().getColor(R.color.list_item_content));
			}
			// Clears the icon explicitly because a recycled convertView may still carry the icon
			// set for an earlier special row.
			title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		summary.setText(detailItem.getString("summary"));
		return tempView;
	}

}
