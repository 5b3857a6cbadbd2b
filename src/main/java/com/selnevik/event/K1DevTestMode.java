/*
 * Pairs a device id with a device name. Both are set by the constructor and can be replaced later
 * through the setters, so the pair is mutable after it is posted.
 */
package com.selnevik.event;

/**
 * K1各设备测试模式
 */
public class K1DevTestMode {
	
	private String mDevId;
	private String mDevName;

	public K1DevTestMode(String devId, String devName) {
		super();
		this.mDevId = devId;
		this.mDevName = devName;
	}

	public String getmDevId() {
		return mDevId;
	}

	public void setmDevId(String mDevId) {
		this.mDevId = mDevId;
	}

	public String getmDevName() {
		return mDevName;
	}

	public void setmDevName(String mDevName) {
		this.mDevName = mDevName;
	}

	
}
