/*
 * Cache entry for one device in a device list: its ids, status, type, name, the K1Sensor nodes
 * under it, and a set of string settings. Most settings come as a value field paired with a
 * matching ID field, such as sensitivity, sound time, volume, LED and indicator bell. The
 * accessors store and return values as given, with no parsing, so callers decide what each string
 * means. Only mSignal starts non-null.
 */
package com.selnevik.database;

import java.util.List;

public class K1DeviceListCache {

	private String mGid;
	private String mDeviceId;
	private String mStatus;
	private String mDevType;
	private String mDevName;
	private List<K1Sensor> mDevNodeslist;

    /**
     * mSignal starts as an empty string, so getmSignal never returns null before it is set, unlike
     * the settings below, which start as null.
     */
    private String mSignal = "";
    private String mBattery = null;
    private String mSensitivity = null;
    /**
     * Each value field has a separate ID field, and nothing here keeps the two of a pair
     * consistent; callers must set both.
     */
    private String mSensitivityID = null;
    private String mSoundTime = null;
    private String mSoundTimeID = null;
    private String mVolume = null;
    private String mVolumeID = null;
    private String mLed = null;
    private String mLedID = null;
    private String mIndicateBell = null;
    private String mIndicateBellID = null;
    private String mNewNick = null;
    /**
     * No initializer, so this stays null until setmNoticeFlag runs.
     */
    private String mNoticeFlag;
    /**
     * A public field with no accessor, read and written directly, and false by default.
     */
    public boolean isOpen;
    public String getmSignal() {
        return mSignal;
    }

    public void setmSignal(String mSignal) {
        this.mSignal = mSignal;
    }

    public String getmBattery() {
        return mBattery;
    }

    public String getmNoticeFlag() {
        return mNoticeFlag;
    }

    public void setmNoticeFlag(String mNoticeFlag) {
        this.mNoticeFlag = mNoticeFlag;
    }

    public String getmSensitivity() {
        return mSensitivity;
    }


    public void setmSensitivity(String mSensitivity) {
        this.mSensitivity = mSensitivity;
    }

    public String getmSensitivityID() {
        return mSensitivityID;
    }

    public void setmSensitivityID(String mSensitivityID) {
        this.mSensitivityID = mSensitivityID;
    }


    public void setmBattery(String mBattery) {
        this.mBattery = mBattery;
    }

    public String getmGid() {
        return mGid;
    }

    public void setmGid(String mGid) {
        this.mGid = mGid;
    }

    public String getmSoundTime() {
        return mSoundTime;
    }

    public void setmSoundTime(String mSoundTime) {
        this.mSoundTime = mSoundTime;
    }

    public String getmSoundTimeID() {
        return mSoundTimeID;
    }

    public void setmSoundTimeID(String mSoundTimeID) {
        this.mSoundTimeID = mSoundTimeID;
    }

    public String getmVolume() {
        return mVolume;
    }

    public void setmVolume(String mVolume) {
        this.mVolume = mVolume;
    }

    public String getmVolumeID() {
        return mVolumeID;
    }

    public void setmVolumeID(String mVolumeID) {
        this.mVolumeID = mVolumeID;
    }

    public String getmLed() {
        return mLed;
    }

    public void setmLed(String mLed) {
        this.mLed = mLed;
    }

    public String getmLedID() {
        return mLedID;
    }

    public void setmLedID(String mLedID) {
        this.mLedID = mLedID;
    }

    public String getmIndicateBell() {
        return mIndicateBell;
    }

    public void setmIndicateBell(String mIndicateBell) {
        this.mIndicateBell = mIndicateBell;
    }

    public String getmIndicateBellID() {
        return mIndicateBellID;
    }

    public void setmIndicateBellID(String mIndicateBellID) {
        this.mIndicateBellID = mIndicateBellID;
    }

	public String getmDeviceId() {
		return mDeviceId;
	}
	public void setmDeviceId(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}
	public String getmStatus() {
		return mStatus;
	}
	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}
	public String getmDevType() {
		return mDevType;
	}
	public void setmDevType(String mDevType) {
		this.mDevType = mDevType;
	}
	public String getmDevName() {
		return mDevName;
	}
	public void setmDevName(String mDevName) {
		this.mDevName = mDevName;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list also change this cache
	 * entry.
	 */
	public List<K1Sensor> getmDevNodeslist() {
		return mDevNodeslist;
	}


	/**
	 * Stores the caller's list reference, so the caller's later edits to that list show up here.
	 */
	public void setmDevNodeslist(List<K1Sensor> mDevNodeslist) {
		this.mDevNodeslist = mDevNodeslist;
	}

	/**
     * @return the mNewNick
     */
    public String getmNewNick() {
        return mNewNick;
    }

    /**
     * @param mNewNick the mNewNick to set
     */
    public void setmNewNick(String mNewNick) {
        this.mNewNick = mNewNick;
    }
	/**
	 * Prints the node list through the list's own toString, and leaves out the signal, battery,
	 * setting and notice fields.
	 */
	@Override
	public String toString() {
		return "K1DeviceListCache [mGid=" + mGid + ", mDeviceId=" + mDeviceId
				+ ", mStatus=" + mStatus + ", mDevType=" + mDevType
				+ ", mDevName=" + mDevName + ", mDevNodeslist=" + mDevNodeslist
				+ "]";
	}

}
