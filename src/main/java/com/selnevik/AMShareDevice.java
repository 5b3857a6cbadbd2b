package com.selnevik;

/**
 * One device shared with one user, as an entry of the share list of the cloud:
 * {auth, day, deviceAlias, deviceID, period, shareAlias, timezone, userEmail, time, modelID}.
 * Every value is kept as the string the list gives; unset values are null.
 */
public class AMShareDevice {
	private String auth;
	private String day;
	private String deviceAlias;
	private String deviceId;
	private String period;
	private String shareAlias;
	private String timeZone;
	private String usetEmail;
	private String time;
	private String modeID;

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDeviceAlias() {
		return deviceAlias;
	}

	public void setDeviceAlias(String deviceAlias) {
		this.deviceAlias = deviceAlias;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getShareAlias() {
		return shareAlias;
	}

	public void setShareAlias(String shareAlias) {
		this.shareAlias = shareAlias;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getUsetEmail() {
		return usetEmail;
	}

	public void setUsetEmail(String usetEmail) {
		this.usetEmail = usetEmail;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setModeID(String modeID) {
		this.modeID = modeID;
	}
}
