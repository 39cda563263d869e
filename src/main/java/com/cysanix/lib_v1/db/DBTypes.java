/*
 * String constants naming the three shared value tables, the tracking-count table created by
 * DataAppCoreDB, and the DATA_TYPE values the library itself stores under.
 */
package com.cysanix.lib_v1.db;

/**
 * 库自己使用的表名和数据类型；应用的类型在它的子类里定义
 */
public class DBTypes {
	/** 二进制值的表，记录和记录列表也以二进制存放在这里 */
	public static final String DATA_BIN_VALUE = "DATA_BIN_VALUE";
	public static final String DATA_INT_VALUE = "DATA_INT_VALUE";
	public static final String DATA_STR_VALUE = "DATA_STR_VALUE";
	/** 数据跟踪点的计数表（只在核心数据库中） */
	public static final String USER_TRACE = "USER_TRACE";

	/** 设备标识 */
	public static final String CORE_DEVICE_INFO = "CORE_DEVICE_INFO";
	/** 调试代理的设置 */
	public static final String CORE_DEBUG_PROXY = "CORE_DEBUG_PROXY";
}
