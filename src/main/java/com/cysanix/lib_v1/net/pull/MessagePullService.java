/*
 * Polls the server for messages in a started Service. A HandlerThread created in onCreate runs
 * pullTask, which pulls once and then reposts itself five minutes later, whatever the outcome.
 * onStartCommand restarts that cycle and onDestroy stops it. Each pull posts its events to the
 * main thread in order, so the static listener sees onStart, then either onError alone or each
 * message followed by onSuccess.
 */
package com.cysanix.lib_v1.net.pull;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.DataJsonResult;
import com.cysanix.lib_v1.data.parser.DataLoadAndParser;
import com.cysanix.lib_v1.settings.LocalStrings;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * 消息拉取服务：在应用自己的进程里运行，向服务器取得 token 并每隔 PULL_INTERVAL_MS 拉取一次消息，
 * 每条消息交给 setListener 设置的监听器（回调都在主线程）。
 */
public class MessagePullService extends Service {

	private static final String PULL_PATH = "util/get_message.php?token=";
	/**
	 * 5 * 60 * 1000 = 300000 ms, counted from the end of one pull to the start of the next.
	 */
	private static final long PULL_INTERVAL_MS = 5 * 60 * 1000;

	/**
	 * Static, so one listener is shared by every instance of the service; it is only read on the
	 * main thread.
	 */
	private static MessagePullListener listener = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private HandlerThread pullThread;
	private Handler pullHandler;
	/**
	 * volatile because the pull thread writes these fields while other threads may read them
	 * through the getters.
	 */
	private volatile String token = "";
	private volatile String errorMessage = "";

	public static void setListener(MessagePullListener pullListener) {
		listener = pullListener;
	}

	public String getToken() {
		return token;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Network calls run on this thread, which keeps them off the main thread.
		pullThread = new HandlerThread("MessagePullService");
		pullThread.start();
		pullHandler = new Handler(pullThread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 每次启动都立即拉取一次，之后按间隔重复
		pullHandler.removeCallbacks(pullTask);
		// Because pending runs are removed just before this, repeated starts never stack up
		// parallel pull cycles.
		pullHandler.post(pullTask);
		// START_STICKY asks the system to recreate the service after killing it, which restarts
		// the cycle.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		pullHandler.removeCallbacks(pullTask);
		// A pull that is already running finishes, but its repost goes to a quit looper and never
		// runs.
		pullThread.quit();
		super.onDestroy();
	}

	private final Runnable pullTask = new Runnable() {
		@Override
		public void run() {
			pull();
			// Rescheduling after every pull, failed or not, means an error is retried five minutes
			// later.
			pullHandler.postDelayed(this, PULL_INTERVAL_MS);
		}
	};

	/**
	 * 第一次拉取时 token 为空，服务器在应答中给出 token，之后的拉取都带上它
	 */
	private void pull() {
		notifyListener(ON_START, null, null);
		// The first pull sends an empty token parameter; later pulls send the URL-encoded token
		// that the server returned.
		DataJsonResult result = DataLoadAndParser.loadAndParseJSON(PULL_PATH + URLEncoder.encode(token));
		if (result.getHasError()) {
			errorMessage = result.getMessage();
			// A parse error maps to SERVER_ERROR; every other failure is reported as
			// NETWORK_ERROR.
			notifyListener(ON_ERROR, result.getParseError() ? MessagePullStatusCode.SERVER_ERROR : MessagePullStatusCode.NETWORK_ERROR, null);
			return;
		}
		// A reply that succeeds but carries no token fails the whole pull and keeps the previous
		// token.
		if (result.getString("token").length() == 0) {
			errorMessage = LocalStrings.common_error_unkown_reason;
			notifyListener(ON_ERROR, MessagePullStatusCode.TOKEN_ERROR, null);
			return;
		}
		token = result.getString("token");
		// Clearing the message on success means getErrorMessage reflects the latest pull.
		errorMessage = "";
		JSONArray items = result.optJSONArray("items");
		// A missing items array yields no messages but the pull still ends with onSuccess.
		for (int i = 0; items != null && i < items.length(); i++) {
			try {
				// Each item is wrapped in its own DataJsonResult. An item that fails is printed
				// and skipped, and the remaining items are still delivered.
				notifyListener(ON_MESSAGE, null, new DataJsonResult(items.getJSONObject(i).toString()));
			} catch (Exception e) {
				AppUtil.print(e);
			}
		}
		notifyListener(ON_SUCCESS, null, null);
	}

	/**
	 * Event codes for notifyListener; any value other than the first three is delivered as
	 * onError.
	 */
	private static final int ON_START = 0, ON_MESSAGE = 1, ON_SUCCESS = 2, ON_ERROR = 3;

	// 在主线程调用监听器
	private void notifyListener(final int event, final MessagePullStatusCode code, final DataJsonResult msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read once into a local variable, so a setListener(null) between
				// the check and the call can't cause a null dereference. With no listener, the
				// event is dropped.
				MessagePullListener l = listener;
				if (l == null)
					return;
				switch (event) {
					case ON_START: l.onStart(MessagePullService.this); break;
					case ON_MESSAGE: l.onMessageReceived(MessagePullService.this, msg); break;
					case ON_SUCCESS: l.onSuccess(MessagePullService.this); break;
					default: l.onError(MessagePullService.this, code);
				}
			}
		});
	}
}
