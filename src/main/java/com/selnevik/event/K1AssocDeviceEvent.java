/*
 * An empty event class whose type alone is the message.
 */
package com.selnevik.event;

/**
 * 关联设备
 */
public class K1AssocDeviceEvent {

	public K1AssocDeviceEvent() {
		super();
	}

}
