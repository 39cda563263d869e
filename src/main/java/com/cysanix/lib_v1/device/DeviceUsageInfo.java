/*
 * Immutable value holding a label with a total and a used byte count; isValid rejects the
 * zero-size values that the memory and storage readers in DeviceUtil return when a source cannot
 * be read.
 */
package com.cysanix.lib_v1.device;

/**
 * 一个存储器或内存的使用情况（字节）
 */
public class DeviceUsageInfo {

	private final String label;
	private final long totalSize;
	private final long usedSize;

	public DeviceUsageInfo(String label, long totalSize, long usedSize) {
		this.label = label;
		this.totalSize = totalSize;
		this.usedSize = usedSize;
	}

	public String getLabel() {
		return label;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getUsedSize() {
		return usedSize;
	}

	/** 总量大于 0 且已用量在 0 和总量之间 */
	public boolean isValid() {
		return totalSize > 0 && usedSize >= 0 && usedSize <= totalSize;
	}
}
