/*
 * Holds one GIF frame's bitmap and display delay, with a link to the next frame so frames form a
 * singly linked chain ending in null.
 */
package com.obdanex.assistant.views.gif;

import android.graphics.Bitmap;

/**
 * GIF图中的每一帧信息的抽象数据结构
 */
public class GifFrame
{
	public Bitmap mBitmap;
	public int mDelay;
	public GifFrame mNextFrame = null;

	public GifFrame(Bitmap bitmap, int delay)
	{
		mBitmap = bitmap;
		mDelay = delay;
	}
}
