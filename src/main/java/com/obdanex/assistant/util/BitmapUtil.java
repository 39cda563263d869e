package com.obdanex.assistant.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cysanix.lib_v1.app.AppMain;

/**
 * 图片转换工具：资源、字节数组、文件转为 Bitmap 或 BitmapDrawable
 */
public class BitmapUtil {

	/**
	 * 资源图片转 Bitmap；非位图资源（如 shape）按其固有大小（至少1像素）绘制
	 */
	public static Bitmap getBitmapFromResource(int resID) {
		Resources res = AppMain.getApp().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resID);
		if (bitmap == null) {
			Drawable drawable = res.getDrawable(resID);
			int width = Math.max(1, drawable.getIntrinsicWidth());
			int height = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/**
	 * 字节数组转 Bitmap，为空或无法解码时返回 null
	 */
	public static Bitmap getBitmapFromByte(byte[] data) {
		if (data == null || data.length < 1) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap getBitmapFromFilePath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static BitmapDrawable getBitmapDrawableFormResource(int resID) {
		return new BitmapDrawable(AppMain.getApp().getResources(), getBitmapFromResource(resID));
	}

	public static BitmapDrawable getBitmapDrawableFormByte(byte[] data) {
		Bitmap bitmap = getBitmapFromByte(data);
		return bitmap == null ? null : new BitmapDrawable(AppMain.getApp().getResources(), bitmap);
	}
}
