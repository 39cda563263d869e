package com.obdanex.assistant.util.task_util;

import android.os.Handler;

import com.obdanex.assistant.pages.book_detail.BookDetailImageClass;
import com.obdanex.assistant.util.DownloadHttpClient;
import com.obdanex.assistant.util.file.FileOprateUtil;
import com.cysanix.lib_v1.app.AppUtil;
import com.cysanix.lib_v1.data.digest.Md5;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文章图片下载队列：一次下载一张，下载结果通过绑定的 Handler 通知页面。
 * Message.arg1 为图片 id，what 为 DOWN_SUCCESS(10)、DOWN_FAILED(-1)，其他值(0-9)为下载进度。
 * 页面处理完一张图片的结果后调用 downLoadNext() 开始下一张。
 */
public class ImageDownTaskManager {

	public static final int DOWN_SUCCESS = 10;
	public static final int DOWN_FAILED = -1;

	private final LinkedList<BookDetailImageClass> taskList = new LinkedList<BookDetailImageClass>();
	private Handler handler = null;
	private Thread currentTask = null;
	private volatile boolean stopped = false;

	public void bindHandler(Handler handler) {
		this.handler = handler;
	}

	/** 加入自动下载列表，startDownLoadTaskList 时开始下载 */
	public synchronized void addAutoDownPiture(BookDetailImageClass image) {
		taskList.add(image);
	}

	public synchronized int getneedAutoDownPictureListSize() {
		return taskList.size();
	}

	public void startDownLoadTaskList() {
		downLoadNext();
	}

	/** 用户点击重新下载：排在队列最前，空闲时立即开始 */
	public synchronized void insertNewTask(BookDetailImageClass image) {
		taskList.addFirst(image);
		if (currentTask == null) {
			downLoadNext();
		}
	}

	/** 当前图片处理完毕，开始队列中的下一张 */
	public synchronized void downLoadNext() {
		currentTask = null;
		if (stopped || taskList.isEmpty()) {
			return;
		}
		final BookDetailImageClass image = taskList.removeFirst();
		currentTask = new Thread() {
			@Override
			public void run() {
				sendMessage(image.getId(), down(image) ? DOWN_SUCCESS : DOWN_FAILED);
			}
		};
		currentTask.start();
	}

	public synchronized void stopAllTask() {
		stopped = true;
		taskList.clear();
		if (currentTask != null) {
			currentTask.interrupt();
			currentTask = null;
		}
	}

	private boolean down(BookDetailImageClass image) {
		HttpClient client = DownloadHttpClient.buildHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(image.getUrl()));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				return false;
			}
			long total = entity.getContentLength();
			InputStream in = entity.getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len, progress = 0;
			sendMessage(image.getId(), 0);
			while ((len = in.read(buffer)) != -1) {
				if (stopped) {
					in.close();
					return false;
				}
				out.write(buffer, 0, len);
				if (total > 0 && Math.min(9, out.size() * 10 / total) > progress) {
					progress = (int) Math.min(9, out.size() * 10 / total);
					sendMessage(image.getId(), progress);
				}
			}
			in.close();
			return FileOprateUtil.setImageCache(Md5.md5(image.getUrl().getBytes()), out.toByteArray());
		} catch (Exception e) {
			AppUtil.print(e);
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private void sendMessage(int id, int what) {
		Handler h = handler;
		if (h != null && !stopped) {
			h.obtainMessage(what, id, 0).sendToTarget();
		}
	}
}
