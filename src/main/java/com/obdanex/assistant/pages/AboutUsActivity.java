/*
 * Shows an about screen with the app version and a fixed list of contact rows (service phone,
 * website, mobile site) whose text comes from string resources. setupViews inflates the layout,
 * fills the version text, then builds the link list. When AppUtil.allowDebug() is true, a second
 * list of package details is also filled; otherwise that list and its separator line are hidden. A
 * tap on a link row goes to onItemClick, which reads the flag stored on the row to choose a dial
 * or browser intent.
 */
package com.obdanex.assistant.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdanex.assistant.R;
import com.obdanex.assistant.ui.BasicActivity;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;
import com.cysanix.lib_v1.list.DataListAdapter;
import com.cysanix.lib_v1.list.DataListView;
import com.cysanix.lib_v1.list.ListViewCell;

/**
 * 关于我们
 */
public class AboutUsActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Starts this screen from any Context. The extras bundle is empty, which matches onInitParams
	 * reading nothing.
	 */
	public static void showAboutUs(Context context){
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(context, AboutUsActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onInitParams(Bundle bundle) {}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.about_us);
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		TextView version = (TextView) findViewById(R.id.about_version);
		version.setText(AppUtil.appVersionName());
		
		initListView();
	}
	
	/**
	 * 初始化listview
	 */
	private void initListView(){
		// about us data
		DataItemResult aboutDataList = new DataItemResult();
		// Each row holds "title" and "value" for display plus one flag key ("is_tel", "is_website"
		// or "is_wap") that onItemClick tests. The value string is also the number or URL that
		// gets opened.
		DataItemDetail item = new DataItemDetail();
		item.setStringValue("title", getString(R.string.aboutus_service_phone_title));
		item.setStringValue("value", getString(R.string.aboutus_service_phone_value));
		item.setBooleanValue("is_tel", true);
		aboutDataList.addItem(item);

		item = new DataItemDetail();
		item.setStringValue("title", getString(R.string.aboutus_www_site_title));
		item.setStringValue("value", getString(R.string.aboutus_www_site_value));
		item.setBooleanValue("is_website", true);
		aboutDataList.addItem(item);

		item = new DataItemDetail();
		item.setStringValue("title", getString(R.string.aboutus_3g_site_title));
		item.setStringValue("value", getString(R.string.aboutus_3g_site_value));
		item.setBooleanValue("is_wap", true);
		aboutDataList.addItem(item);		

		// The debug list gets data only when debugging is allowed. Otherwise the list and the line
		// above it are set to GONE, so they take no space in the layout.
		if(AppUtil.allowDebug()) {
			initAppListview();
		} else {
			// hide
			findViewById(R.id.the_more_about_us_last_line).setVisibility(View.GONE);
			findViewById(R.id.aboutList_app).setVisibility(View.GONE);
		}
		
		DataListView versionListView = (DataListView) findViewById(R.id.aboutList_linkInfor);
		// Only the link list registers this activity for item clicks. The debug list has no
		// listener, so tapping its rows does nothing.
		versionListView.setOnItemClickListener(this);
		versionListView.setScrollEnable(false);
		// Uses the shared item layout, but gives each row the selector background so a press shows
		// on these clickable rows.
		versionListView.setDataCell(new ListViewCell(R.layout.about_us_item) {
			@Override
			public View getView(DataListAdapter dataListAdapter, int position,View convertView) {
				convertView = super.getView(dataListAdapter, position,convertView);
				convertView.setBackgroundResource(R.drawable.common_item_selector);
				return convertView;
			}
		});
		versionListView.setDivider(getResources().getDrawable(R.drawable.common_list_divider_line));
		versionListView.setDividerHeight(1);
		// Binds by array position: the "title" key fills itemTitle and the "value" key fills
		// itemValue.
		versionListView.bindTextKeys(new int[]{R.id.itemTitle,R.id.itemValue},new String[]{"title","value"});

		versionListView.setEnableAutoHeight(true);
		versionListView.appendData(aboutDataList);
	}

	/**
	 * Builds the debug rows. A fixed notice row always comes first. If the package path is longer
	 * than one character, rows follow for package size, core database size (only if that path is
	 * also longer than one character) and the package file's modification time. So an empty
	 * package path gives one row, and both paths set gives four.
	 */
	private void initAppListview(){
		DataItemResult aboutDataList = new DataItemResult();
		DataItemDetail item = new DataItemDetail();
		item.setStringValue("title", "App Tips");
		item.setStringValue("value", "This is a debug version");
		aboutDataList.addItem(item);
		
		String path = AppUtil.getPackagePath();
		// A path of length 0 or 1 is treated as absent, and every file-based row is skipped.
		if(path.length() > 1) {
			item = new DataItemDetail();
			item.setStringValue("title", "Pkg  Size");
			item.setStringValue("value", AppUtil.getFileSize(path));
			aboutDataList.addItem(item);
			
			String db = AppUtil.getCoreDbPath();
			if(db.length() > 1) {
				item = new DataItemDetail();
				item.setStringValue("title", "DB   Size");
				item.setStringValue("value", AppUtil.getFileSize(db));
				aboutDataList.addItem(item);
			}
						
			item = new DataItemDetail();
			item.setStringValue("title", "Modified");
			item.setStringValue("value", AppUtil.getFileModifyTime(path));
			aboutDataList.addItem(item);
		}
		
		DataListView versionListView = (DataListView) findViewById(R.id.aboutList_app);
		versionListView.setScrollEnable(false);
		versionListView.setDataCell(new ListViewCell(R.layout.about_us_item) {
			@Override
			public View getView(DataListAdapter dataListAdapter, int position,View convertView) {
				convertView = super.getView(dataListAdapter, position,convertView);
				// INVISIBLE keeps the arrow's space in the row, unlike GONE, while hiding it
				// because these rows lead nowhere.
				convertView.findViewById(R.id.itemArrow).setVisibility(View.INVISIBLE);
				return convertView;
			}
		});
		versionListView.setDivider(getResources().getDrawable(R.drawable.common_list_divider_line));
		versionListView.setDividerHeight(1);
		versionListView.bindTextKeys(new int[]{R.id.itemTitle,R.id.itemValue},new String[]{"title","value"});

		versionListView.setEnableAutoHeight(true);
		versionListView.appendData(aboutDataList);
	}
	
	/**
	 * Required by View.OnClickListener. No view on this screen is registered with it.
	 */
	@Override
	public void onClick(View v) { }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The cast holds because only the DataListView link list uses this listener. The row is
		// read from its adapter, and a null row is ignored.
		DataListAdapter dataListAdapter = ((DataListView)parent).getDataListAdapter();
		DataItemDetail itemDetail = dataListAdapter.getItem(position);
		if(itemDetail != null){
			// Flags are tested in the order phone, website, wap, and the first true one decides
			// the intent. A row with none of them set does nothing.
			if(itemDetail.getBoolean("is_tel")){
				// call the service phone
				Intent mIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+itemDetail.getString("value")));
				startActivity(mIntent);
			}else if(itemDetail.getBoolean("is_website")){
				// website if exist
				Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(itemDetail.getString("value")));
				startActivity(mIntent);
			}else if(itemDetail.getBoolean("is_wap")){
				// 3g wap if exist
				Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(itemDetail.getString("value")));
				startActivity(mIntent);
			}
		}
	}
}
