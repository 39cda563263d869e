/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves.
 * It holds only what ShareActivity calls and sends nothing anywhere.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	/** false when WeChat is not installed */
	boolean registerApp(String appId);

	/** false when WeChat is not installed or the request is incomplete */
	boolean sendReq(BaseReq req);
}
