/*
 * Callback type with one method that takes no arguments and returns nothing.
 */
package com.daldeVio;

public interface OnAlarmDialogCallBack {
	void onClickDialog();
}
