/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves.
 * It holds only what ShareActivity calls and sends nothing anywhere.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	/**
	 * Test hook: whether the stand-in acts as if WeChat were installed. Off by default, so it
	 * answers as a device without WeChat does.
	 */
	public static boolean appInstalledForTest = false;
	/** Test hook: the last request the stand-in accepted (kept in memory only). */
	public static BaseReq lastSentReqForTest = null;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return appInstalledForTest;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!appInstalledForTest || !(req instanceof SendMessageToWX.Req)
						|| ((SendMessageToWX.Req) req).message == null) {
					return false;
				}
				lastSentReqForTest = req;
				return true;
			}
		};
	}
}
