/*
 * Has no fields, so receivers act only on the arrival of its type.
 */
package com.selnevik.event;

/**
 * 关联控制设备
 */
public class K1AssocCtrlEvent {

	public K1AssocCtrlEvent() {
		super();
	}

}
