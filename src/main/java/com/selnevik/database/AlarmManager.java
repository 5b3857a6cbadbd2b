package com.selnevik.database;

import android.content.Context;

import com.selnevik.db20.bean.DB20Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory list of the alarm records of the open device, created once per process by
 * SelnevikManager. It is emptied when the device screen closes.
 */
public class AlarmManager {

	private Context mCtx;
	private List<DB20Alarm> mAlarmInfoList = new ArrayList<DB20Alarm>();

	public AlarmManager(Context ctx) {
		this.mCtx = ctx;
	}

	public synchronized void clearAlarmInfoList() {
		mAlarmInfoList.clear();
	}
}
