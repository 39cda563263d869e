package com.obdanex.assistant.pages.slidmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;
import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.LoadingADActivity;
import com.obdanex.assistant.pages.fragment.AssistantHomeFragment;
import com.obdanex.assistant.util.CategoryFragmentsMannager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = ApiServer.start(0, new File("stubs/data"));
		AppUtil.setDebugProxyHttpHost("127.0.0.1", server.port());
		AppUtil.setDebugProxyEnable(true);
	}

	@After
	public void stop() {
		server.stop();
	}

	interface Cond { boolean ok(); }

	static void waitFor(Cond c) throws Exception {
		for (int i = 0; i < 200 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.ok());
	}

	@Test
	public void splashToMainScreen() throws Exception {
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 1L);
		LoadingADActivity splash = Robolectric.buildActivity(LoadingADActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise") != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SlidingMenuBaseActivity.class.getName(), next.getComponent().getClassName());
		SlidingMenuBaseActivity main = Robolectric.buildActivity(SlidingMenuBaseActivity.class, next).setup().get();
		waitFor(() -> CategoryFragmentsMannager.getCurrentFragment() != null && CategoryFragmentsMannager.getCurrentFragment().getListView().getDataCount() > 0);
		AssistantHomeFragment home = CategoryFragmentsMannager.getCurrentFragment();
		System.out.println("rows " + home.getListView().getDataCount());
		ListView left = (ListView) main.findViewById(R.id.slid_left_menu);
		System.out.println("left " + left.getCount());
		System.out.println("title " + ((TextView) home.getView().findViewById(R.id.app_title)).getText());
	}
}
