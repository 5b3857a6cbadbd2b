/*
 * Holds association rules and two device lists, one for association sensors and one for
 * association controls. Each add method replaces a matching entry in place, keeping its position,
 * or appends a new one. The getters hand out the live lists, and each list has its own clear
 * method.
 */
package com.selnevik.database;

import android.content.Context;

import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class K1ManagerSensor {

	private Context mCtx;
	private List<K1DeviceListCache> AssocSensorList = new ArrayList<K1DeviceListCache>();
	private List<K1DeviceListCache> AssocCtrlList = new ArrayList<K1DeviceListCache>();

	private HashMap<String, K1DeviceListCache> hashSensor = new HashMap<String, K1DeviceListCache>();

	private List<K1Assoc> mK1AssocList = new ArrayList<K1Assoc>(); 

	private List<K1DeviceListCache> HomeSensorList = new ArrayList<K1DeviceListCache>(); 

	private static final Log LOG = Log.getLog();

	public K1ManagerSensor(Context ctx){
		this.mCtx = ctx;
	}


	/**
	 * Replaces the entry whose aid matches the new association, keeping its position, or appends
	 * when none matches.
	 */
	public synchronized void addAssocAid(K1Assoc mK1Assoc) {
		for(int i = 0; i < mK1AssocList.size(); i++){
			K1Assoc ac = mK1AssocList.get(i);
			if (ac.getAid() == mK1Assoc.getAid()) {
				mK1AssocList.set(i, mK1Assoc);
				return;
			}
		}
		mK1AssocList.add(mK1Assoc);


	}

	public synchronized List<K1Assoc> getK1AssocList() {
		return mK1AssocList;
	}
	public synchronized void K1AssocListclear(){
		mK1AssocList.clear();
	}

	public synchronized void K1AssocSensorListclear(){
		AssocSensorList.clear();
	}
	public synchronized List<K1DeviceListCache> getK1AssocSensorlList() {
		return AssocSensorList;
	}
	public synchronized void K1AssocCtrlListclear(){
		AssocCtrlList.clear();
	}
	public synchronized List<K1DeviceListCache> getK1AssocCtrlList() {
		return AssocCtrlList;
	}

	/**
	 * Compares device ids with equals, which is called on the stored entry, so every entry already
	 * in the list needs a non-null device id.
	 */
	public void addAssocSensor(K1DeviceListCache sensor){
		for(int i = 0; i < AssocSensorList.size(); i++){
			K1DeviceListCache ac = AssocSensorList.get(i);
			if (ac.getmDeviceId().equals(sensor.getmDeviceId()) ) {
				AssocSensorList.set(i, sensor);
				return;
			}
		}
		AssocSensorList.add(sensor);
	}

	/**
	 * Works the same way as addAssocSensor, but on the control list.
	 */
	public void addAssocStrl(K1DeviceListCache sensor){
		for(int i = 0; i < AssocCtrlList.size(); i++){
			K1DeviceListCache ac = AssocCtrlList.get(i);
			if (ac.getmDeviceId().equals(sensor.getmDeviceId()) ) {
				AssocCtrlList.set(i, sensor);
				return;
			}
		}
		AssocCtrlList.add(sensor);
	}






}
