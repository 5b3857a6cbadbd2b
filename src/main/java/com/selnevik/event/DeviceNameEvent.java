/*
 * Holds no data; posting an instance is a signal by its type alone.
 */
package com.selnevik.event;

public class DeviceNameEvent {

	public DeviceNameEvent() {
		super();
	}

}
