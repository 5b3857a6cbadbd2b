/*
 * Mutable holder for one alarm record's fields, filled and read through paired setters and getters
 * with no checks on the values. toString builds a one-line text form of every field, useful for
 * logging.
 */
package com.daldeVio;

public class AlarmInfo {
    private String dst;
    private String deviceID;
    /**
     * Stays 0 until setItemNameCode is called, because int fields default to zero.
     */
    private int itemNameCode;
    private String ctrlNameDefNum;
    private String ctrlName;
    private String usr;
    private String itemID;
    private int alarmType;
    private String itemEvent;
    /**
     * Stays 0 until set; the code does not fix a unit for it.
     */
    private long timeStamp;
    private String timeZone;
    private String msg;

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setItemNameCode(int itemNameCode) {
        this.itemNameCode = itemNameCode;
    }

    public int getItemNameCode() {
        return itemNameCode;
    }

    public void setCtrlNameDefNum(String ctrlNameDefNum) {
        this.ctrlNameDefNum = ctrlNameDefNum;
    }

    public String getCtrlNameDefNum() {
        return ctrlNameDefNum;
    }

    public void setCtrlName(String ctrlName) {
        this.ctrlName = ctrlName;
    }

    public String getCtrlName() {
        return ctrlName;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public String getUsr() {
        return usr;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    public String getItemEvent() {
        return itemEvent;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getDst() {
        return dst;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * String fields are wrapped in single quotes and numbers are not, so an unset dst prints as
     * dst='null' while an unset alarmType prints as alarmType=0.
     */
    @Override
    public String toString() {
        return "AlarmInfo{" +
                "dst='" + dst + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", itemNameCode=" + itemNameCode +
                ", ctrlNameDefNum='" + ctrlNameDefNum + '\'' +
                ", ctrlName='" + ctrlName + '\'' +
                ", usr='" + usr + '\'' +
                ", itemID='" + itemID + '\'' +
                ", alarmType=" + alarmType +
                ", itemEvent='" + itemEvent + '\'' +
                ", timeStamp=" + timeStamp +
                ", timeZone='" + timeZone + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

}
