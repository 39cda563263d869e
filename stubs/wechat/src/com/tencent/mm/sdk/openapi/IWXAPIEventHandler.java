/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no registry serves.
 * It holds only what ShareActivity calls and sends nothing anywhere.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
