/*
 * Holds one history record and turns parts of it into display text. getAlarmName builds a label
 * from text, type, nickName and a_type. getAlarmDstTimezone marks the zone when dst is set. All
 * other fields are stored and returned as given.
 */
package com.selnevik.database;

import android.text.TextUtils;

public class RecordsInfo {
	
	private Long Time;
	private int dst;
	private String timeZone;
	private String mAlarmName;
	private String mAlarmType;
	private String mAlarmTimeZone;
	private String mAlarmTimeDay;
	private String mAlarmTimeYear;
	private Long mAlarmTime;
	private Integer mType;
	private String nickName;
	private String day;
	private String year;
	private int type;
	private String text;
	private int text_change;
	private int trig_type;
	private int pid;
	private int a_type;
	
	public void setTimeZone(String zone) {
		this.timeZone=zone;
	}
	
	public String getTimeZone() {
		return this.timeZone;
	}
	
	public void setDst(int dst) {
		this.dst=dst;
	}
	
	public int getDst() {
		return this.dst;
	}
	
	
	
	public void setTime(Long time) {
		this.Time=time;
	}
	
	public Long getTime() {
		return this.Time;
	}
	
	public void setTrigType(int type) {
		this.trig_type=type;
	}
	
	public int getTrigType(int type) {
		return this.trig_type;
	}
	public void setTextChange(int textChange) {
		this.text_change=textChange;
	}
	
	public int getTextChange(int textChange) {
		return this.text_change;
	}
	
	public void setText(String text) {
		this.text=text;
	}
	
	public String getText() {
		return this.text;
	}
	
	
	public void setTyp(int type) {
		this.type=type;
	}
	
	public int getTyp() {
		return this.type;
	}
	
	

	public void setTimeDay(String day) {
		this.day = day;
	}

	public String getTimeDay() {
		return this.day;
	}
	
	
	public void setTimeYear(String year) {
		this.year = year;
	}

	public String getTimeYear() {
		return this.year;
	}
	
	public String getNickName() {
		return this.nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName=nickName;
	}
	
	/**
	 * TextUtils.equals accepts null, so a null or unrecognised text keeps the default "Armed". The
	 * arm label survives only for type 10. For example, text "home", type 10 and an empty nickName
	 * give "Home Armed by Remote Control". With a nickName set, " by " plus that name is appended
	 * instead.
	 */
	public String getAlarmName() {
		String aw1info="Armed";
		if (TextUtils.equals("arm", text)) {
			aw1info="Armed"; 
		}
		if (TextUtils.equals("disarm", text)) {
			aw1info="Disarmed";
		}
		if (TextUtils.equals("home", text)) {
			aw1info="Home Armed";
		}
		if (type==10){
			if (null==this.nickName || this.nickName.length()==0){
				aw1info=aw1info+" by Remote Control";
			} else {
				aw1info=aw1info+" by "+nickName;
			}
		} else {
			// Any other type drops the arm label and builds the text from a_type, passing text as
			// the third argument. For example, a_type 2 and text "x" give "Tamper Alarm by x ".
			aw1info=Aw1AlarmType(pid,a_type,text);
		}
		return aw1info;
	}

	public void setPid(int pid){
		this.pid = pid;
	}

	public int getPid(){
		return pid;
	}

	public void setAType(int a_type){
		this.a_type = a_type;
	}

	public int getAType(){
		return a_type;
	}

	/**
	 * Maps a_type codes 1, 2, 3, 4, 8, 9 and 10 to fixed prefixes, and any other code falls back
	 * to "Alarm by". The third argument is appended as given, followed by a trailing space that
	 * callers receive too.
	 */
	public String Aw1AlarmType(int pid, int a_type, String nick){
		String out = "";
		if (a_type == 1){
			out = "Alarm by "+ nick + " ";
		}else if (a_type == 2){
			out = "Tamper Alarm by "+ nick + " ";
		}else if (a_type == 3){
			out = "SOS Alarm by "+ nick + " ";
		}else if (a_type == 4){
			out = "Low Battery by "+ nick + " ";
		}else if (a_type == 8){
			out = "Low Voltage by "+ nick + " ";
		}else if (a_type == 9){
			out = "Power Disconnected by "+ nick + " ";
		}else if (a_type == 10){
			out = "Power Connected by "+ nick + " ";
		}else{
			out = "Alarm by "+ nick + " ";
		}
		return out;
	}

	/**
	 * Any positive dst appends " DST", e.g. zone "UTC+1" with dst 1 gives "UTC+1 DST". Zero or
	 * negative returns timeZone unchanged. A null zone with dst set yields "null DST" through
	 * string concatenation.
	 */
	public String getAlarmDstTimezone()
	{
		String Tzone;
		if (dst > 0)
		{

			Tzone = timeZone+" DST";
		}
		else {
			Tzone = timeZone;
		}
		return Tzone;
	}
	
}
