/*
 * Reads a whole file into memory as a byte array, and builds a view intent that hands an APK path
 * to the system package installer activity. The two static helpers share no state.
 */
package com.obdanex.assistant.util.upgrade_uitl;

import android.content.Intent;
import android.net.Uri;

import com.cysanix.lib_v1.app.AppUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * FileTool 通用文件处理类
 * 
 */
public class FileTool {

	/**
	 * 将文件转换成byte数组
	 * 
	 * @param filename
	 *            文件路径
	 */
	public static byte[] toByteArray(String filename) throws IOException {

		// A missing path fails early with a FileNotFoundException carrying the path, before any
		// stream is opened.
		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		// The output buffer is presized to the file length so that a typical read does not need to
		// grow it.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			// Copies in 1024-byte chunks until read returns -1; e.g. a 2500-byte file is written
			// as 1024, 1024 and 452 bytes.
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			// Read errors are logged and then rethrown, so callers still see the failure.
			AppUtil.print(e);
			throw e;
		} finally {
			// A failed close is only logged, so it does not replace the returned array or the
			// original exception.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				AppUtil.print(e);
			}
			bos.close();
		}
	}

	/**
	 * 通过文件路径获取文件安装的意图
	 * 
	 */
	public static Intent getIntentFromFile(String filePath) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			File apkfile = new File(filePath);

			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Names the installer activity explicitly and sets the APK MIME type. Any exception is
			// logged and the intent is returned as built so far, so the result is never null.
			intent.setClassName("com.android.packageinstaller",
					"com.android.packageinstaller.PackageInstallerActivity");
			intent.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
		} catch (Exception e) {
			AppUtil.print(e);
		}
		return intent;
	}
}
