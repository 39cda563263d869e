/*
 * Base class for Robolectric page tests. Before each test it starts an ApiServer on a free port
 * over stubs/data and routes the app through it with the debug proxy, and after each test it stops
 * the server. Subclasses open screens with open or openNext and then poll with waitFor. command
 * reads the JSON commands that a WebView page's bridge queues, and it keeps a read position for
 * each bridge.
 */
package com.obdanex.assistant.pages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysanix.lib_v1.app.AppUtil;
import com.obdanex.assistant.pages.book_detail.Bridge;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Starts the server stand-in behind the debug proxy; helpers to open screens and wait for them. */
public abstract class PageTestBase {

	/**
	 * Protected so that tests can stop it partway, make it fail requests, or read the requests it
	 * received.
	 */
	protected ApiServer server;
	private Bridge bridge;
	/**
	 * Index of the next unread bridge command. It goes back to 0 whenever a different bridge
	 * object turns up.
	 */
	private int seq;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server choose any free port, and port() then reports that port to the
		// proxy.
		server = ApiServer.start(0, new File("stubs/data"));
		AppUtil.setDebugProxyHttpHost("127.0.0.1", server.port());
		AppUtil.setDebugProxyEnable(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the queued main-thread work before each check, so the condition can see results
			// that were posted back to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			// Fails after about ten seconds. A condition that is already true returns before this
			// check, so it never times out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Connects the app to a network of this ConnectivityManager type. */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The text of the last TipDialog tip (a toast with its own view). */
	protected static String tip() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		// Relies on how the tip toast nests its views: its first child is a frame, and the frame's
		// first child is the text.
		ViewGroup frame = (ViewGroup) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		return ((TextView) frame.getChildAt(0)).getText().toString();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the activity that the app last asked for. */
	protected static Activity openNext(Class<? extends Activity> c) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(String.valueOf(next), next != null && c.getName().equals(next.getComponent().getClassName()));
		return open(c, next);
	}

	/** The next command the page's script (API_eval_command) would fetch from the bridge with this func. */
	protected JSONObject command(WebView web, String func) throws Exception {
		// Compared by identity. A newly opened page brings a new bridge, so reading starts again
		// from index 0.
		if (bridge != shadowOf(web).getJavascriptInterface("API")) {
			bridge = (Bridge) shadowOf(web).getJavascriptInterface("API");
			seq = 0;
		}
		final JSONObject[] found = new JSONObject[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String s;
				// Reads forward until a match turns up or the next index is not queued yet.
				// Commands with any other func are skipped for good, so ask for commands in the
				// order the page sends them.
				while (found[0] == null && (s = bridge.getPrescribedString(seq)) != null) {
					seq++;
					JSONObject c = new JSONObject(s);
					if (func.equals(c.getString("func")))
						found[0] = c;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
