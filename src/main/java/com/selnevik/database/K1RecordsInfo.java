/*
 * One event record, holding its id, alarm type, name, event text and time. setTime turns a
 * timestamp string into full, date-only and time-only text, using the date order read from the app
 * cache when the record was built. setItemEvent maps a numeric event code to text, taken either
 * from the array passed to the constructor or from three string resources. setAlarmNameView then
 * joins that text with the name, so it must run after setItemName and setItemEvent.
 */
package com.selnevik.database;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.utils.DateUtils;

public class K1RecordsInfo {

	private String mRecordId;
	private String mAlarmType;
	private String mName;
	private String mEvent;
	private String mTime;
	private String mTimeYMD;
	private String mTimeHMS;
	private String mTimeStamp;
	/**
	 * These three constants are not read anywhere in this class.
	 */
	public static final int RECD_DEV_DELAY_ALARM = 0x22; // 34
	public static final int RECD_DEV_ALARM = 0x40; // 64
	public static final int RECD_HOST_ALARM =   0x41;
	private String alarmNameView;

	public String getRecordId() {
		return mRecordId;
	}

	public void setRecordId(String mRecordId) {
		this.mRecordId = mRecordId;
	}

	/**
	 * Like the other text getters here, this swaps a null field for an empty string and stores it,
	 * so later reads find the empty string.
	 */
	public String getTime() {
		if (mTime == null)
			mTime = "";
		return mTime;
	}
	
	public String getTimeYMD() {
		if (mTimeYMD == null)
			mTimeYMD = "";
		return mTimeYMD;
	}

	public String getTimeHMS() {
		if (mTimeHMS == null)
			mTimeHMS = "";
		return mTimeHMS;
	}
	/**
	 * Returns the raw timestamp string as given to setTime, or "0" if no time was ever set.
	 */
	public String getTimeInt() {
		if (mTimeStamp == null)
			mTimeStamp = "0";
		return mTimeStamp;
	}

	/**
	 * Null and the literal text "null" are ignored and leave all the time fields as they were. A
	 * dateIndex of 0 gives year/month/day, 1 gives month/day/year, and any other value gives
	 * day/month/year. The time-only text always uses HH:mm:ss.
	 */
	public void setTime(String time) {
		if(time != null && !time.equals("null")) {
			mTimeStamp = time;
			if (dateIndex == 0) 
			    mTime = DateUtils.stampToDate(time, "HH:mm:ss yyyy/MM/dd");
			else if (dateIndex == 1)
			    mTime = DateUtils.stampToDate(time, "HH:mm:ss MM/dd/yyyy");
			else
				mTime = DateUtils.stampToDate(time, "HH:mm:ss dd/MM/yyyy");
			if (dateIndex == 0) 
				mTimeYMD = DateUtils.stampToDate(time, "yyyy/MM/dd");
			else if (dateIndex == 1)
				mTimeYMD = DateUtils.stampToDate(time, "MM/dd/yyyy");
			else
				mTimeYMD = DateUtils.stampToDate(time, "dd/MM/yyyy");
			
			
			mTimeHMS = DateUtils.stampToDate(time, "HH:mm:ss");
		}
	}

	public String getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(String mAlarmType) {
		this.mAlarmType = mAlarmType;
	}

	public String getItemName() {
		if (mName == null)
			mName = "";
		return mName;
	}

	public void setItemName(String name) {
		this.mName = name;
	}

	public String getItemEvent() {
		if (mEvent == null)
			mEvent = "";
		return mEvent;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for non-numeric text. A code below the array
	 * length picks that array entry, and the three codes after it pick string resources. Any other
	 * code leaves mItemEvent as it was, which is null if it was never set.
	 */
	public void setItemEvent(String event) {
		this.mEvent = event;
 
		if (mEvent != null) {
			itemEvent = Integer.valueOf(mEvent);
			if (itemEvent < k1EventList.length) {
				mItemEvent = k1EventList[itemEvent];
			} else if (itemEvent == 0x33) {
				mItemEvent = MainApplication.getInstance().getResources()
						.getString(R.string.itemevent_fail);
			} else if (itemEvent == 0x34) {
				mItemEvent = MainApplication.getInstance().getResources()
						.getString(R.string.itemevent_user_add);
			} else if (itemEvent == 0x35) {
				mItemEvent = MainApplication.getInstance().getResources()
						.getString(R.string.itemevent_inter_sig_dete);
			}
		}
	}

	/**
	 * For codes 11 to 14 the event text comes before the name. For 10, 15 to 19 and 22 to 34 the
	 * name comes first. Any other code, including 0 before setItemEvent runs, gives the event text
	 * alone; for example, code 12 gives "<event> <name>".
	 */
	public void setAlarmNameView() {
		if(itemEvent > 10 && itemEvent < 15) {
            alarmNameView = mItemEvent + " " + mName;
		} else if((itemEvent > 14  && itemEvent < 20) || itemEvent == 10 
				|| (itemEvent > 21 && itemEvent < 35)) {
             alarmNameView = mName + " " + mItemEvent;
		} else {
			alarmNameView = mItemEvent;
		}
	}

	public String getAlarmNameView() {
		if(alarmNameView == null) 
			alarmNameView = "";
		return alarmNameView;
	}

	private String mItemEvent;
	private int itemEvent;
	private String[] k1EventList;
	
	/**
	 * The constructor always overwrites this 0 with the cached setting, which is read once, so
	 * later changes to that setting do not affect records already built.
	 */
	private int dateIndex = 0;
	public K1RecordsInfo(String[] event) {
		dateIndex = MainApplication.mApp.getCache().getDeviceTime();
		k1EventList = event;
	}
}
