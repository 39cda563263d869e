/*
 * Turns a throwable into display text from its localized message; a null throwable or a blank
 * message such as " " yields the caller's default.
 */
package com.cysanix.lib_v1.app;

/**
 * 异常信息的整理
 */
public class AppException {

	/**
	 * 异常的说明；没有说明时返回 defaultMessage
	 */
	public static String getErrorString(Throwable e, String defaultMessage) {
		String message = e == null ? null : e.getLocalizedMessage();
		if (message == null || message.trim().length() < 1) {
			return defaultMessage;
		}
		return message;
	}
}
