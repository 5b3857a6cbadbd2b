/*
 * Holds one sensor's attributes as strings, mostly through plain getters and setters. When built
 * with a Context, it loads three string arrays from resources. Setting the function type then
 * looks up a display name by matching that type against one of those arrays. So the Context
 * constructor must be used before setFuncType is given a non-null value.
 */
package com.selnevik.database;

import android.content.Context;

import com.meltazo.h4plus.R;

public class K1Sensor {
	private String sensor_id[] ;//sensor id list
	public boolean isOpen;
	/**
	 * Function type ids from resources. Index i pairs with mNameIds[i], so the two arrays must
	 * line up entry for entry.
	 */
	private String[] mFuncTypeIds;
	/**
	 * Display names, indexed in step with mFuncTypeIds.
	 */
	private String[] mNameIds;
	private String name;
	private String rfType;
	private String Uid;
	private String funcType;
	private String value;
	private String unit;
	private String ModeEnableList;
	private String DisableSOS;
	private String chime;
	private String alarm24H;
	private String alarmDelay;
	private String userName;
	private String update;
	private Integer icon;
	private Context mCtx;
	private String assocCondition;
	private String assocValue;
	private String assocUnit;
	private int FTCode;
	private String newNick;
	/**
	 * Leaves mCtx and the resource arrays null. setFuncType needs those arrays whenever it gets a
	 * non-null type, so use the Context constructor in that case.
	 */
	public K1Sensor() {		
	}
	/**
	 * Reads all three arrays once, so the name lookup in setFuncType does not touch resources
	 * again.
	 */
	public K1Sensor(Context ctx) {
		this.mCtx = ctx;
		mNameIds = mCtx.getResources().getStringArray(R.array.sensor_list);
		mFuncTypeIds = mCtx.getResources().getStringArray(R.array.sensor_id_list);
		sensor_id = mCtx.getResources().getStringArray(R.array.h_id_list);
	}
	

	/**
	 * Stores the raw type and, only when it is not null, also overwrites name. A null type clears
	 * funcType but keeps the current name.
	 */
	public void setFuncType(String funcType) {
		this.funcType = funcType;
		if (this.funcType!=null){
			setNameByFuncType(funcType);
		}
	}

	// Picks the display name of the first known function type contained in funcType
	private void setNameByFuncType(String funcType) {
        // Matching is by substring and stops at the first hit, so when several ids occur in
        // funcType the earliest in the array wins. With no hit, name keeps its old value. For
        // example, if index 2 holds the first id contained in funcType, name becomes mNameIds[2].
        int i;
		for (i = 0; i < mFuncTypeIds.length; i++) {
			if (funcType.indexOf(mFuncTypeIds[i]) != -1) {
				name = mNameIds[i];
				break;
			}
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	/**
	 * Returns 0 when no icon has been set, instead of unboxing a null Integer.
	 */
	public int getIcon() {
		return icon != null ? icon : 0;
	}
	
	public String getRfType() {
		return rfType;
	}

	public void setRfType(String rfType) {
		this.rfType = rfType;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getFuncType() {
		return funcType;
	}


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getModeEnableList() {
		return ModeEnableList;
	}

	public void setModeEnableList(String modeEnableList) {
		ModeEnableList = modeEnableList;
	}

	public String getDisableSOS() {
		return DisableSOS;
	}

	public void setDisableSOS(String disableSOS) {
		DisableSOS = disableSOS;
	}

	public String getChime() {
		return chime;
	}

	public void setChime(String chime) {
		this.chime = chime;
	}

	public String getAlarm24H() {
		return alarm24H;
	}

	public void setAlarm24H(String alarm24h) {
		alarm24H = alarm24h;
	}

	public String getAlarmDelay() {
		return alarmDelay;
	}

	public void setAlarmDelay(String alarmDelay) {
		this.alarmDelay = alarmDelay;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public void setAssocCondition(String assocCondition ){
		this.assocCondition=assocCondition;
	}
	
	public String getAssocCondition( ){
		return assocCondition;
	}
	
	public void setAssocValue(String assocValue ){
		this.assocValue=assocValue;
	}
	
	public String getAssocValue( ){
		return assocValue;
	}
	
	public void setAssocUnit(String assocUnit ){
		this.assocUnit=assocUnit;
	}
	
	public String getAssocUnit( ){
		return assocUnit;
	}
	
	public void setFTCode(int ftc){
		this.FTCode=ftc;
	}
	
	public int getFTCode(){
		return FTCode;
	}

	public String getNewNick() {
		return newNick;
	}

	public void setNewNick(String newNick) {
		this.newNick = newNick;
	}
	/**
	 * Covers only rfType, Uid, funcType, value, unit, chime, alarmDelay, userName and update,
	 * under the label DevNode. Name, mode, SOS, 24H, association, code and nick fields are left
	 * out.
	 */
	@Override
	public String toString() {
		return "DevNode [rfType=" + rfType + ", Uid=" + Uid + ", funcType="
				+ funcType + ", value=" + value + ", unit=" + unit + ", chime="
				+ chime + ", alarmDelay=" + alarmDelay + ", userName="
				+ userName + ", update=" + update + "]";
	}

}
