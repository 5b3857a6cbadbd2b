package com.selnevik.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One alarm of the camera's SD-card history (history_record_resp his_array entry). alarmDay and
 * alarmTime are built by updateTime() from rec_time in the camera's own time zone (zone_hour,
 * zone_minute, plus one hour when zone_dst is 1), in the date order chosen by the format index
 * given to the constructor: 0 yyyy/MM/dd, 1 MM/dd/yyyy, 2 dd/MM/yyyy.
 */
public class IP116sAlarm {

	private int index;
	private int zone_dst;// 时区系数(夏时令)
	private int zone_hour;// 时区小时
	private int zone_minute;// 时区分钟
	private int rec_state;// 录像状态, 0 = no recording
	private int rec_time;// 事件发生时间UNIX时间戳(秒)
	private int rec_offset;// 对应事件在录像文件中的位置, 0 = no recording

	private String alarmDay;
	private String alarmTime;
	private int format;

	public IP116sAlarm(int format) {
		this.format = format;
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

	public void setZoneMinute(int zoneMinute) {
		this.zone_minute = zoneMinute;
	}

	public void setRecState(int recState) {
		this.rec_state = recState;
	}

	public int getRecState() {
		return rec_state;
	}

	public void setRecTime(int recTime) {
		this.rec_time = recTime;
	}

	public int getRecTime() {
		return rec_time;
	}

	public void setRecOffset(int recOffset) {
		this.rec_offset = recOffset;
	}

	public int getRecOffset() {
		return rec_offset;
	}

	public String getAlarmDay() {
		return alarmDay;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void updateTime() {
		String dayPattern;
		if (format == 1) {
			dayPattern = "MM/dd/yyyy";
		} else if (format == 2) {
			dayPattern = "dd/MM/yyyy";
		} else {
			dayPattern = "yyyy/MM/dd";
		}
		TimeZone tzone = TimeZone.getTimeZone("GMT+0");
		SimpleDateFormat sdfDay = new SimpleDateFormat(dayPattern, Locale.US);
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdfDay.setTimeZone(tzone);
		sdfTime.setTimeZone(tzone);
		// The minutes take the sign of the hours: -3 h 30 min is zone_hour -3, zone_minute 30.
		// An empty entry (rec_time 0) stays in 1970, which the list leaves out.
		int zoneSec = rec_time == 0 ? 0
				: zone_hour * 3600 + (zone_hour < 0 ? -zone_minute : zone_minute) * 60 + zone_dst * 3600;
		Date date = new Date((rec_time + (long) zoneSec) * 1000L);
		alarmDay = sdfDay.format(date);
		alarmTime = sdfTime.format(date);
	}
}
