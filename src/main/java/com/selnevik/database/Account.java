/*
 * Plain data holder for one device account, plus the names of the columns that store it in a
 * database table. Each of the eight column constants names one of the fields mGid through
 * mNickName, and the remaining fields hold extra per-device state that has no column here. Every
 * field is set and read through plain accessors with no checks, so any value, null included, is
 * kept as given.
 */
package com.selnevik.database;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns also gives this type the _ID and _COUNT column names, next to the table
 * and column constants declared below.
 */
public class Account implements BaseColumns {

	/**
	 * The table name, and the column names that follow, are plain strings; all of them are
	 * declared here.
	 */
	public static final String ACCOUNT_TABLE_NAME = "ppcam_table";
	public static final String USERNAME = "_username";
	public static final String PASSWD = "_passwd";
	public static final String GID = "_gid";
	public static final String SELECTED = "_selected";
	public static final String POSITION = "_position";
	public static final String MODEL = "_model";
	public static final String NICKNAME = "_nickname";
	public static final String ATTRIBUTE = "_attribute";
	

	private String mGid;
	private String mUsername;
	private String mPasswd;
	private int mSelected;
	private String mAttribute;
	private int mPosition;
	private String mModel;
	private String mNickName;

	/**
	 * None of the fields from here down has a column constant or appears in toString, so they live
	 * only in memory on the object.
	 */
	private String mProductID;
	private String mCmdDomain;
	private String mCmdIP;
	private int mOnline;
	private String mClientId;
	private int Auth;
	private String mArm;
	private int mMqttStatus;
	
	/**
	 * mP2PConnect backs setP2PConnect and isP2PConnect, while mMqttStatus backs the MQTT state
	 * accessors.
	 */
	private boolean mP2PConnect = false;
	
	/**
	 * Kept apart from the int mSelected; the two selection values are set by different accessors
	 * and never synced here.
	 */
	private boolean select_Status = false;
	
	private String mPeriod;
	private String mTime;
	private String mDay;

	/**
	 * With this constructor every field keeps its Java default: null for strings, 0 for ints,
	 * false for booleans.
	 */
	public Account(){

	}

	/**
	 * Sets only the gid; the username and password stay null until their setters run.
	 */
	public Account(String m_Gid){
		mGid = m_Gid;
	}

	public Account(String m_Username, String m_Passwd){
		mUsername = m_Username;
		mPasswd = m_Passwd;
	}

	public boolean isSelect_Status() {
		return select_Status;
	}

	public void setSelect_Status(boolean select_Status) {
		this.select_Status = select_Status;
	}

	public String getGid() {
		return mGid;
	}

	public void setGid(String m_Gid) {
		this.mGid = m_Gid;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String m_Username) {
		this.mUsername = m_Username;
	}

	public String getPasswd() {
		return mPasswd;
	}

	public void setPasswd(String m_Passwd) {
		this.mPasswd = m_Passwd;
	}

	public int getSelected() {
		return mSelected;
	}

	public void setSelected(int m_Selected) {
		this.mSelected = m_Selected;
	}

	public void setAttribute(String m_Attribute) {
		this.mAttribute = m_Attribute;
	}

	public String getAttribute() {
		return this.mAttribute;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int Position) {
		this.mPosition = Position;
	}

	public void setModel(String m_Model) {
		this.mModel = m_Model;
	}

	public String getModel() {
		return this.mModel;
	}

	public void setNickName(String m_NickName) {
		this.mNickName = m_NickName;
	}

	public String getNickName() {
		return this.mNickName;
	}

	@Override
	public String toString() {
		// Prints only the eight fields that have column constants.
		return "Account [mGid=" + mGid + ", mUsername=" + mUsername
				+ ", mPasswd=" + mPasswd + ", mSelected=" + mSelected
				+ ", mAttribute=" + mAttribute + ", mPosition=" + mPosition
				+ ", mModel=" + mModel + ", mNickName=" + mNickName + "]";
	}

	/**
	 * The field has no m prefix, unlike the others, but this setter and getAuth are still its only
	 * access.
	 */
	public void setAuth(int m_Auth) {
		this.Auth = m_Auth;
	}

	public int getAuth() {
		return this.Auth;
	}

	public void setProductID(String m_ProductID) {
		this.mProductID = m_ProductID;
	}

	public String getProductID() {
		return this.mProductID;
	}

	public void setCmdDomain(String resultValue) {
		this.mCmdDomain = resultValue;
	}

	public String getCmdDomain() {
		return this.mCmdDomain;
	}

	public void setCmdIP(String resultValue) {
		this.mCmdIP = resultValue;
	}

	public String getCmdIP() {
		return this.mCmdIP;
	}

	public void setOnline(int status) {
		this.mOnline = status;
	}

	public int getOnline() {
		return this.mOnline;
	}

	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	public String getClientId() {
		return this.mClientId;
	}

	/**
	 * The arm value is stored in mArm; the Record in the accessor names matches no field name.
	 */
	public void setArmRecord(String arm) {
		this.mArm = arm;
	}

	public String getArmRecord() {
		return this.mArm;
	}
	public String getmPeriod() {
		return mPeriod;
	}

	public void setmPeriod(String mPeriod) {
		this.mPeriod = mPeriod;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}
    public void setP2PConnect(boolean b) {

        // The flag starts as false, so isP2PConnect reports false until this is called.
        mP2PConnect = b;
    }
    public boolean isP2PConnect() {
        return mP2PConnect;
    }

    public void setMqttStatus(int state) {
        mMqttStatus = state;
    }
    public int getMqttStatus() {
        return mMqttStatus;
    }


}
