/*
 * Carries an alarm push message. Device id, time, name and message text are fixed by the
 * constructor. itemEvent and db20TimeStamp are optional extras set afterwards through setters, and
 * they stay null and 0 until set.
 */
package com.selnevik.event;

public class OnAlarmPushMsgEvent {
    private String mDeviceId;
    private String mTime;
    private String mName;
    private String mMsg;

	public String getItemEvent() {
		return itemEvent;
	}

	public void setItemEvent(String itemEvent) {
		this.itemEvent = itemEvent;
	}

	private String itemEvent;

    /**
     * Defaults to 0, so a reader cannot tell an unset stamp from a stamp explicitly set to zero.
     */
    private long db20TimeStamp;
    public OnAlarmPushMsgEvent(String mDeviceId, String mTime, String mName, String mMsg) {
        this.mDeviceId = mDeviceId;
        this.mTime = mTime;
        this.mName = mName;
        this.mMsg = mMsg;
    }

    public String getTime() {
        return mTime;
    }

    public String getName() {
        return mName;
    }
    public String getDeviceId(){
    	return mDeviceId;
    }

    public String getMsg() {
        return mMsg;
    }

	public long getDb20TimeStamp() {
		return db20TimeStamp;
	}

	public void setDb20TimeStamp(long db20TimeStamp) {
		this.db20TimeStamp = db20TimeStamp;
	}
}
