/*
 * Has no state, so an instance is just a typed notification.
 */
package com.selnevik.event;

public class K1HsensorEvent {

	public K1HsensorEvent() {
		super();
	}

}
