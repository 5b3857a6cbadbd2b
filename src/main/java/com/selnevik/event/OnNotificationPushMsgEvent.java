/*
 * Carries a push notification's device id, time and name, plus an alarm flag. Only the flag can be
 * changed after construction, through setIsAlarm.
 */
package com.selnevik.event;

public class OnNotificationPushMsgEvent {
    private String mDeviceId;
    private String mTime;
    private String mName;
    private boolean isAlarm;
    public OnNotificationPushMsgEvent(String mDeviceId, String mTime, String mName, boolean isAlarm) {
        this.mDeviceId = mDeviceId;
        this.mTime = mTime;
        this.mName = mName;
        this.isAlarm = isAlarm;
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

    public boolean getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean alarm) {
        isAlarm = alarm;
    }
}
