/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves.
 * It holds only what ShareActivity calls and sends nothing anywhere.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	public interface IMediaObject {
	}
}
