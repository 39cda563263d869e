/*
 * Receives each pull's events: onStart first, then either onError alone, or onMessageReceived per
 * item followed by onSuccess.
 */
package com.cysanix.lib_v1.net.pull;

import com.cysanix.lib_v1.data.DataJsonResult;

// 消息拉取服务的回调（在主线程调用）
public interface MessagePullListener {

	void onStart(MessagePullService service);

	void onSuccess(MessagePullService service);

	void onError(MessagePullService service, MessagePullStatusCode errorCode);

	void onMessageReceived(MessagePullService service, DataJsonResult msg);
}
