/*
 * Runs the app once under Robolectric with native graphics against a local ApiServer. Help is
 * marked as seen, Wi-Fi is reported as connected, and the app goes through the splash to the main
 * screen. It reuses MainScreenTest's static helpers for the splash, waiting and the current
 * fragment, but not its per-test setup, so it sets the proxy itself. It prints the title, the
 * category bar, the left menu entries and every list row, then draws the window to a PNG and
 * prints its path.
 */
package com.obdanex.assistant.pages.slidmenu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataItemResult;
import com.obdanex.assistant.R;
import com.obdanex.assistant.pages.fragment.AssistantHomeFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.ApiServer;

/**
 * The start command (README): the app from its launcher screen against the server stand-in, up to the
 * main screen, which it prints and draws to target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(0, new File("stubs/data"));
		// The proxy must point at the server before the splash starts its requests.
		AppUtil.setDebugProxyHttpHost("127.0.0.1", server.port());
		AppUtil.setDebugProxyEnable(true);
		AppCoreInfo.getCoreDB().setIntValue("CORE_APP_SETTINGS", "user_help_is_start", 1L); // help seen
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on Wi-Fi pictures load
		// afterSplash returns the main screen's launch intent, which carries whatever the splash
		// passed on.
		Intent intent = MainScreenTest.afterSplash(null, SlidingMenuBaseActivity.class.getName());
		SlidingMenuBaseActivity main = Robolectric.buildActivity(SlidingMenuBaseActivity.class, intent).setup().get();
		// Waits until the first category's list has rows before reading the screen.
		MainScreenTest.waitFor(() -> MainScreenTest.rows() > 0);
		AssistantHomeFragment fragment = MainScreenTest.home();
		View home = fragment.getView();
		System.out.println("标题: " + ((TextView) home.findViewById(R.id.app_title)).getText());
		System.out.println("栏目: " + ((TextView) home.findViewById(R.id.goback_left_menu_bar_text)).getText());
		ListView left = (ListView) main.findViewById(R.id.slid_left_menu);
		for (int i = 0; i < left.getAdapter().getCount(); i++)
			System.out.println("左菜单 " + (i + 1) + ": " + ((TextView) left.getAdapter().getView(i, null, left).findViewById(R.id.slid_menu_section_name)).getText());
		// The rows printed come from the list's data, not from its views.
		DataItemResult rows = fragment.getListView().getListData();
		for (int i = 0; i < rows.getDataCount(); i++)
			System.out.println("列表 " + (i + 1) + ": " + rows.getItem(i).getString("title") + " — " + rows.getItem(i).getString("summary"));
		// Forty rounds of 50 ms, about 2 s, while idling the looper, so downloaded pictures can
		// reach their views before drawing.
		for (int i = 0; i < 40; i++) { // the pictures arrive
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size. Native graphics mode is what makes
		// draw write real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + png.getAbsolutePath());
		server.stop();
	}
}
