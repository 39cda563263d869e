/*
 * Declares a single callback that receives a parse status flag and a frame index.
 */
package com.obdanex.assistant.views.gif;

public interface GifAction
{
	/**
	 * 每播放一帧GIF所调用的方法
	 */
	void parseOk(boolean parseStatus, int frameIndex);
}
