/*
 * Reads a whole asset file into memory in 4 KB chunks and decodes it as UTF-8, logging the error
 * and returning "" on any failure.
 */
package com.cysanix.lib_v1.fs;

import com.cysanix.lib_v1.app.AppMain;
import com.cysanix.lib_v1.app.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取应用 assets 中的文件
 */
public class AssetsLoader {

	/**
	 * 文件的内容（UTF-8）；文件不存在或无法读取时返回 ""
	 */
	public static String loadFileString(String fileName) {
		InputStream in = null;
		try {
			in = AppMain.getApp().getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding only after all bytes are gathered keeps a multibyte character split across
			// two chunks intact.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			AppUtil.print(e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
