/*
 * Synchronized list of K1Sensor objects in which addSensor keeps one entry per uid.
 */
package com.selnevik.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class K1ManagerCtrlSensor {

	private Context mCtx;
	List<K1Sensor> sensorList = new ArrayList<K1Sensor>();

	public K1ManagerCtrlSensor(Context ctx){
		this.mCtx = ctx;
	}

	/**
	 * Replaces the first entry with the same uid in place, keeping its position; if none matches,
	 * it appends.
	 */
	public synchronized void addSensor(K1Sensor sensor) {
		for(int i = 0; i < sensorList.size(); i++){
			K1Sensor ac = sensorList.get(i);
			if (ac.getUid() == sensor.getUid()) {
				sensorList.set(i, sensor);
				return;
			}
		}
		sensorList.add(sensor);
	}
	public synchronized void sortSensorList(){
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public synchronized List<K1Sensor> getSensorList() {
		return sensorList;
	}
	public synchronized void clear(){
		sensorList.clear();
	}
}
