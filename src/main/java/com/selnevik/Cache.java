/*
 * Keeps the app's persistent settings in the private SharedPreferences file named by PREFS_FILE,
 * with one getter/setter pair per key over string, int and boolean helper overloads. Every
 * accessor opens the preferences through the stored Context and writes with a synchronous commit,
 * throwing NullPointerException if that fails. Several keys are built at call time from other
 * stored values, the saved username or the saved device ids, so those values must be set before
 * the dependent entries are written or read. History records go to a second preferences file so
 * they never share keys with the main one.
 */
package com.selnevik;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnevik.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Cache {

	/**
	 * File name for every accessor except the history helpers, which use HISTORY.
	 */
	private final static String PREFS_FILE										= "CACHE";

	private final Context mContext;

	private static final String ALARM_PT180										= "ALARM_PT180";

	/**
	 * The key text differs from the constant name; changing either text orphans entries already
	 * saved under the old key.
	 */
	private static final String ISSERVICE_TERMS									= "Setvice_Terms";

	private static final String SAVED_USERNAME									= "SAVED_USER";

	private static final String SAVED_PASSWORD									= "SAVED_PASS";

	private static final String SAVED_GID										= "SAVED_GID";

	private static final String SAVED_IP116_GID									= "SAVED_IP116_GID";

	private static final String SAVED_DB20_GID									= "SAVED_DB20_GID";

	private static final String LOG_LEVEL										= "LOG_LEVEL";

	private static final String ALARMSOUND										= "ALARMSOUND";

	private static final String SETTING_DEVICETIME								= "SETTING_DEVICETIME";

	private static final String SETTING_IP116DEVICETIME							= "SETTING_IP116DEVICETIME";

	private static final String DEVICE_NAME										= "DEVICE_NAME";

	private static final String REMEMBER_PASSWORD								= "REMEMBER_PASS";

	private static final String SIGN_UP											= "SIGN_UP";

	private static final String NOTIFVEn										= "NOTIFVEn";

	private static final String SELNEVIK_DEVICELIST								= "SELNEVIK_DEVICE_LIST";

	private static final String SAVED_ACCOUNTIMAGEURI							= "SAVED_ACCOUNTIMAGEURI";

	/**
	 * MainApplication.getCache() creates one lazily, passing the application itself as the
	 * Context.
	 */
	protected Cache(Context context) {
		mContext = context;
	}

	/**
	 * Reads the same SAVED_GID entry as getGid().
	 */
	public final String getH4Gid() {
		return getValue(mContext, SAVED_GID, null);
	}

	public void setH4Gid(String gid) {
		setValue(mContext, SAVED_GID, gid);
	}

	public final String getIP116DeviceId() {
		return getValue(mContext, SAVED_IP116_GID, null);
	}

	public void setIP116DeviceId(String gid) {
		setValue(mContext, SAVED_IP116_GID, gid);
	}

	public final String getDB20DeviceId() {
		return getValue(mContext, SAVED_DB20_GID, null);
	}

	public void setDB20DeviceId(String gid) {
		setValue(mContext, SAVED_DB20_GID, gid);
	}

	public final String getGid() {

		return getValue(mContext, SAVED_GID, null);
	}

	private static final String SAVED_TOUCH							= "SAVED_TOUCH";

	public final String getTouch() {
		return getValue(mContext, SAVED_TOUCH, null);
	}

	public final void setTouch(String value) {
		setValue(mContext, SAVED_TOUCH, value);
	}

	public final String getUsername() {

		return getValue(mContext, SAVED_USERNAME, null);
	}

	public final void setUsername(String value) {
		setValue(mContext, SAVED_USERNAME, value);
	}

	/**
	 * The key is DEVICE_NAME plus the current username, so each user has a separate nickname:
	 * username "user1" gives key "DEVICE_NAMEuser1", and with no saved username the concatenation
	 * gives "DEVICE_NAMEnull". Returns "" rather than null when nothing is stored.
	 */
	public final String getUserNickname() {
		String ret = getValue(mContext, DEVICE_NAME + getUsername(), null);
		if (ret == null)
			ret = "";
		return ret;
	}

	public final void setUserNickname(String value) {
		setValue(mContext, DEVICE_NAME + getUsername(), value);
	}

	/**
	 * Decodes the string written by setDeviceList through StringUtils.StringToList and casts each
	 * element to String. Returns null, never an empty list, when nothing is stored, the stored
	 * text is empty, or it decodes to zero elements.
	 */
	public List<String> getDeviceList() {

		List<String> deviceIDList = null;
		String devices = getValue(mContext, SELNEVIK_DEVICELIST, null);
		if (null != devices && devices.length() != 0 && !devices.equals("")) {
			List<Object> devList = StringUtils.StringToList(devices);

			if (devList.size() != 0) {
				deviceIDList = new ArrayList<String>();
				for (int i = 0; i < devList.size(); i++) {
					String deviceID = (String) devList.get(i);
					deviceIDList.add(deviceID);
				}
			}

		}

		return deviceIDList;
	}

	/**
	 * A null list is ignored, so the previously stored list stays in place.
	 */
	public void setDeviceList(List<String> deviceIDList) {
		if (null != deviceIDList) {
			String str = StringUtils.ListToString(deviceIDList);
			setValue(mContext, SELNEVIK_DEVICELIST, str);
		}
	}

	/**
	 * The key is the current H4 gid plus SETTING_DEVICETIME, e.g. gid "G1" reads
	 * "G1SETTING_DEVICETIME". Returns -1 when the entry is missing or empty, or when it parses to
	 * -1; text that is not an integer makes parseInt throw NumberFormatException.
	 */
	public final int getDeviceTime() {
		String time = getValue(mContext, getH4Gid() + SETTING_DEVICETIME, null);
		if (null == time || time.length() == 0 || Integer.parseInt(time) == -1)
			return -1;

		return Integer.parseInt(time);
	}

	public final String getIsServiceTerms() {
		return getValue(mContext, ISSERVICE_TERMS, null);
	}

	public final void setIsServiceTerms(String value) {
		setValue(mContext, ISSERVICE_TERMS, value);
	}

	/**
	 * Stored under whatever H4 gid is saved at call time; changing the gid afterwards makes
	 * getDeviceTime read a different entry.
	 */
	public final void setDeviceTime(String value) {
		setValue(mContext, getH4Gid() + SETTING_DEVICETIME, value);
	}

	/**
	 * Same lookup and -1 rules as getDeviceTime, keyed by the saved IP116 device id.
	 */
	public final int getIP116DeviceTime() {
		String time = getValue(mContext, getIP116DeviceId() + SETTING_IP116DEVICETIME, null);
		if (null == time || time.length() == 0 || Integer.parseInt(time) == -1)
			return -1;
		return Integer.parseInt(time);
	}

	public final void setIP116DeviceTime(String value) {
		setValue(mContext, getIP116DeviceId() + SETTING_IP116DEVICETIME, value);
	}

	/**
	 * Keyed per gid; returns "0" for a gid that has never been set.
	 */
	public final String getDeviceNotifyEn(String gid) {
		return getValue(mContext, NOTIFVEn + gid, "0");
	}

	public final void setDeviceNotifyEn(String gid, String value) {

		setValue(mContext, NOTIFVEn + gid, value);
	}

	public final String getPassword() {
		return getValue(mContext, SAVED_PASSWORD, null);
	}

	public final void setPassword(String value) {
		setValue(mContext, SAVED_PASSWORD, value);
	}

	private static final String EXIT											= "EXIT";

	public final void setExit(String value) {
		setValue(mContext, EXIT, value);
	}

	/**
	 * Returns "0" until setExit stores something.
	 */
	public final String getExit() {
		return getValue(mContext, EXIT, "0");
	}

	/**
	 * Gets the stored log level, "2" if none is stored.
	 */
	public final String getLogLevel() {
		return getValue(mContext, LOG_LEVEL, "2");
	}

	/**
	 * Stores the log level.
	 * 
	 * @param LogLevel
	 */
	public final void setLogLevel(String LogLevel) {
		setValue(mContext, LOG_LEVEL, LogLevel);
	}

	/**
	 * Deletes the key from the CACHE file with a synchronous commit, throwing NullPointerException
	 * if the commit fails.
	 */
	private static void removeValue(final Context context, final String key, final String value) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		if (!editor.commit()) {
			throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "]");
		}
	}

	/**
	 * Defaults to true when no value has been saved.
	 */
	public final boolean isRemember() {
		return getValue(mContext, REMEMBER_PASSWORD, true);
	}

	public final void setRemember(boolean value) {
		setValue(mContext, REMEMBER_PASSWORD, value);
	}

	/**
	 * Defaults to true when no value has been saved.
	 */
	public final boolean isSignUpEnabled() {
		return getValue(mContext, SIGN_UP, true);
	}

	public final void setSignUpEnabled(boolean value) {
		setValue(mContext, SIGN_UP, value);
	}

	/**
	 * Internal method to set a string preference.
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	private static void setValue(final Context context, final String key, final String value) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit() writes synchronously and returns false on failure, which surfaces here as
		// NullPointerException carrying the key; the value, which may be the saved password, is
		// left out of the message. A null value removes the key, so null setters clear the entry.
		if (!editor.commit()) {
			throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "]");
		}
	}

	/**
	 * Internal method to get a string preference.
	 * 
	 * @param context
	 * @param key
	 * @param defaultValue
	 * 
	 * @return defaultValue or the value associated to the key.
	 */
	private static String getValue(final Context context, final String key, final String defaultValue) {
		// Each key must be read with the same type it was written with, since
		// SharedPreferences.getString throws ClassCastException when the key holds another type.
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);

	}

	/**
	 * Int variant of the write helper; unlike the string variant, its failure message includes the
	 * value.
	 */
	private static void setValue(final Context context, final String key, final int value) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		if (!editor.commit()) {
			throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
		}
	}

	/**
	 * Returns defaultValue when the key is absent.
	 */
	private static int getValue(final Context context, final String key, final int defaultValue) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return settings.getInt(key, defaultValue);
	}

	/**
	 * Boolean variant; isRemember, isSignUpEnabled, isAlarmPT180 and isAppMode go through this
	 * pair.
	 */
	private static void setValue(final Context context, final String key, final boolean value) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		if (!editor.commit()) {
			throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
		}
	}

	private static boolean getValue(final Context context, final String key, final boolean defaultValue) {
		final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	private static final String SAVE_GCM										= "SAVE_GCM";

	/**
	 * The key is the username followed by SAVED_ACCOUNTIMAGEURI, so each user name has its own
	 * image entry.
	 */
	public String getAccountImageURI(String userName) {
		return getValue(mContext, userName + SAVED_ACCOUNTIMAGEURI, null);
	}

	public void setAccountImageURI(String userName, String url) {
		setValue(mContext, userName + SAVED_ACCOUNTIMAGEURI, url);
	}

	public void setGCMToken(String regId) {
		setValue(mContext, SAVE_GCM, regId);
	}

	public final String getGCMToken() {
		return getValue(mContext, SAVE_GCM, null);
	}

	/**
	 * Defaults to true when never set.
	 */
	public final boolean isAlarmPT180() {
		return getValue(mContext, ALARM_PT180, true);
	}

	public final void setAlarmPT180(boolean value) {
		setValue(mContext, ALARM_PT180, value);
	}

	private static final String SAVED_AMUAC = "SAVED_AMUAC";

	public void setAMuacIP(String uac) {
		setValue(mContext, SAVED_AMUAC, uac);
	}

	public final String getAMuacIP() {
		return getValue(mContext, SAVED_AMUAC, null);
	}

	private static final String SAVED_REACHNEWIP = "SAVED_REACHNEWIP";

	public void setAMReachNewIP(String ReachNewIP) {
		setValue(mContext, SAVED_REACHNEWIP, ReachNewIP);
	}

	public final String getAMReachNewIP() {
		return getValue(mContext, SAVED_REACHNEWIP, null);
	}

	private static final String SAVED_AMPSBIP = "SAVED_AMPSBIP";

	public void setAMpsbIP(String psbIP) {
		setValue(mContext, SAVED_AMPSBIP, psbIP);
	}

	public final String getAMpsbIP() {
		return getValue(mContext, SAVED_AMPSBIP, null);
	}

	private static final String SAVED_AMTOKEN = "SAVED_AMTOKEN";

	public void setAMToken(String token) {
		setValue(mContext, SAVED_AMTOKEN, token);
	}

	public final String getAMToken() {
		return getValue(mContext, SAVED_AMTOKEN, null);
	}

	private static final String SAVED_APPMODE = "SAVED_APPMODE";

	/**
	 * Defaults to true when never set.
	 */
	public final boolean isAppMode() {
		return getValue(mContext, SAVED_APPMODE, true);
	}

	public final void setAppMode(boolean value) {
		setValue(mContext, SAVED_APPMODE, value);
	}

	/**
	 * The key is the gid followed by ALARMSOUND, one ringtone per device; the getter returns null
	 * for an unset gid.
	 */
	public final void setPusMsgAW1Ringtone(String gid, String value) {
		setValue(mContext, gid + ALARMSOUND, value);
	}

	public final String getPusMsgAW1Ringtone(String gid) {
		return getValue(mContext, gid + ALARMSOUND, null);
	}

	private static final String MOTION_GUIDE = "MOTION_GUIDE";

	public String getMotionGuide() {
		return getValue(mContext, MOTION_GUIDE, null);
	}

	public void setMotionGuide(String value) {
		setValue(mContext, MOTION_GUIDE, value);
	}

	/**
	 * Name of the separate preferences file used only by the history helpers.
	 */
	private static final String HISTORY = "history";

	/**
	 * Same synchronous commit and exception as setValue, but against the HISTORY file, and the
	 * message includes the value.
	 */
	private static void setHistoryValue(final Context context, final String key, final String value) {
		final SharedPreferences settings = context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		if (!editor.commit()) {
			throw new NullPointerException("MainApplication.setValue() Failed to set key[" + key + "] with value[" + value + "]");
		}
	}

	private static String getHistoryValue(final Context context, final String key, final String defaultValue) {
		final SharedPreferences settings = context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	public void setHistoryRecord(String key, String value) {
		setHistoryValue(mContext, key, value);
	}

	/**
	 * Returns "" rather than null when no record exists for the key.
	 */
	public String getHistoryRecord(String key) {
		return getHistoryValue(mContext, key, "");
	}
}
