/*
 * Holds one alarm event record and turns its Unix timestamp into display strings. Setters fill the
 * raw fields: type, code, zone values, recording state, time and offset. updateTime must then be
 * called before getAlarmTime and getAlarmDay return anything but null, unless setAlarmDay was used
 * for the day. The date layout is fixed for each object by the constructor argument, and both
 * strings are produced in GMT+0.
 */
package com.selnevik.db20.bean;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DB20Alarm {
	private  int event_type ;//事件类型,0为PIR;1为门铃;2为防拆;3为低电
	public static final int EVENT_TYPE_PIR  = 0;
	public static final int EVENT_TYPE_DB_BUTTON = 1;
	public static final int EVENT_TYPE_TAMPER = 2;
	public static final int EVENT_TYPE_LOWPOWER = 3;
	
	private int index;
	private String eventCode;// 事件编码
	private int zone_dst;// 时区系数(夏时令)
	private int zone_hour;// 时区小时
	private int zone_minute;// 时区分钟
	private int rec_state;// 录像状态
	private int rec_time;// 事件发生时间UNIX时间戳

	// 年月日,国际格式为"yyyy/MM/dd":美国格式为"MM/dd/yyyy":欧洲格式为"dd/MM/yyyy"
	private String alarmDay;
	private String alarmTime;

	private int offset;//  对应事件在录像文件中的开始位置
	
	/**
	 * Date layout picker: 1 gives month/day/year, 2 gives day/month/year, and any other value
	 * gives year/month/day.
	 */
	private int indexSdf = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd",
			Locale.US);
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy",
			Locale.US);
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy",
			Locale.US);
	TimeZone tzone = TimeZone.getTimeZone("GMT+0");

	public DB20Alarm(int format) {
		this.indexSdf = format;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setZoneDst(int zoneDst) {
		this.zone_dst = zoneDst;
	}

	public void setZoneHour(int zoneHour) {
		this.zone_hour = zoneHour;
	}

	public int getIndex() {
		return this.index;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public int getZoneDst() {
		return this.zone_dst;
	}

	public int getZoneHour() {
		return this.zone_hour;
	}

	public void setZoneMinute(int zoneMinute) {
		this.zone_minute = zoneMinute;
	}

	public int getZoneMinute() {
		return this.zone_minute;
	}

	public void setRecState(int recSate) {
		this.rec_state = recSate;
	}

	public int getRecState() {
		return this.rec_state;
	}

	public void setRecTime(int recTime) {
		this.rec_time = recTime;
	}

	public int getRecTime() {
		return rec_time;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public String getAlarmDay() {
		return alarmDay;
	}

	public int getRecOffset() {
		return this.offset;
	}

	public void setRecOffset(int mOffset) {
		this.offset = mOffset;
	}

	@SuppressLint("SimpleDateFormat")
	public void updateTime() {
		tzone = TimeZone.getTimeZone("GMT+0");
		// Seconds are widened to long before multiplying by 1000 so large timestamps don't
		// overflow int. Example: rec_time 86400 with format 2 gives alarmTime "00:00:00" and
		// alarmDay "02/01/1970". Each call overwrites both strings.
		Date date = new Date(this.rec_time * 1000L);
		sdf.setTimeZone(tzone);
		this.alarmTime = sdf.format(date);
		// The time-of-day string is the same for every layout; only the day string depends on
		// indexSdf.
		if (indexSdf == 1) {
			sdf_mdy.setTimeZone(tzone);
			alarmDay = sdf_mdy.format(date);
		} else if (indexSdf == 2) {
			sdf_dmy.setTimeZone(tzone);
			alarmDay = sdf_dmy.format(date);
		} else {
			sdf_ymd.setTimeZone(tzone);
			alarmDay = sdf_ymd.format(date);
		}
	}

	/**
	 * Replaces the day string directly; a later updateTime call overwrites it.
	 */
	public void setAlarmDay(String day) {
		alarmDay = day;
	}

	public int getEvent_type() {
		return event_type;
	}

	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}

}
