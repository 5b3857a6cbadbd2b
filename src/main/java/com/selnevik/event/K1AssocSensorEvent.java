/*
 * No fields or state; it works purely as a typed signal.
 */
package com.selnevik.event;

/**
 * 关联传感器设备
 */
public class K1AssocSensorEvent {

	public K1AssocSensorEvent() {
		super();
	}

}
