/*
 * Robolectric tests of the activity registry. Opening activities puts them on a stack whose path
 * lists class names from bottom to top, a named notice calls the matching hook on every registered
 * activity, popping to a class finishes everything above it, and finishing the app finishes the
 * rest and empties the stack. Screen appends one token per hook call, so a single string
 * comparison checks which hooks ran and in what order.
 */
package com.cysanix.lib_v1.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obdanex.assistant.ui.BasicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivitiesTest {

	public static class Screen extends BasicActivity {
		/**
		 * One token is added per hook call, in call order, such as "net:false;" and then
		 * "offline;".
		 */
		String calls = "";

		@Override
		protected void onInitParams(Bundle bundle) {
		}

		@Override
		protected void setupViews(Bundle savedInstanceState) {
			setContentView(new FrameLayout(this));
		}

		@Override
		protected void netWorkStateChange(boolean isConnected) {
			calls += "net:" + isConnected + ";";
		}

		@Override
		protected void offlineDownLoadStart() {
			calls += "offline;";
		}
	}

	/**
	 * Home is a separate class so popToActivity can target it by class while a plain Screen sits
	 * above it.
	 */
	public static class Home extends Screen {
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// setup() takes the activity through create, start and resume, which is what registers it
		// on the stack.
		return Robolectric.buildActivity(cls).setup().get();
	}

	@Test
	public void startRunsThePullService() {
		assertEquals("com.cysanix.lib_v1.net.pull.MessagePullService",
				shadowOf(AppMain.getApp()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void noticesReachTheHooksAndPopsFinishScreens() {
		Home home = open(Home.class);
		Screen top = open(Screen.class);
		// The bottom activity comes first in the path, so Home is opened before Screen.
		assertEquals("/Home/Screen", AppActivities.getActivityPath());

		AppActivities.noticeActivity("netWorkStateChange", false);
		AppActivities.noticeActivity("offlineDownLoadStart", true);
		// Both activities get both notices in the order they were sent.
		assertEquals("net:false;offline;", home.calls);
		assertEquals("net:false;offline;", top.calls);

		AppActivities.popToActivity(Home.class);
		assertTrue(top.isFinishing());
		assertFalse(home.isFinishing());
		assertSame(home, AppActivities.getCurrentActivity());

		// appFinish finishes the one activity still open and leaves the stack at size zero.
		AppMain.appFinish();
		assertTrue(home.isFinishing());
		assertEquals(0, AppActivities.getActivityStackSize());
	}
}
