package com.obdanex.assistant.pages.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.obdanex.assistant.R;
import com.cysanix.lib_v1.data.DataItemDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentShareUtilTest {

	@Test
	public void smsShareCarriesTheSharedText() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Intent send = new Intent(Intent.ACTION_SEND, null);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.setType("text/plain");
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.android.mms";
		sms.activityInfo.name = "com.android.mms.Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, sms);

		DataItemDetail content = new DataItemDetail();
		content.setStringValue("smssharetxt", "推荐一篇文章");
		new ContentShareUtil(activity, content).show();

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dlv_operation_select);
		// 新浪、腾讯之后第三行是短信
		list.performItemClick(null, 2, 2);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.mms", started.getPackage());
		assertEquals("推荐一篇文章", started.getStringExtra("sms_body"));
	}
}
