package com.cysanix.lib_v1.net.pull;

// 消息拉取失败的原因
public enum MessagePullStatusCode {
	/** 无网络、连接失败或 HTTP 错误 */
	NETWORK_ERROR,
	/** 服务器返回的数据无法解析，或返回了错误 */
	SERVER_ERROR,
	/** 服务器没有给出 token */
	TOKEN_ERROR
}
