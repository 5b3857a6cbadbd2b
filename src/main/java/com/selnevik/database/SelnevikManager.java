/*
 * Hands out one shared instance of each of four manager classes, kept in static fields and created
 * on the first call that asks for it.
 */
package com.selnevik.database;

import android.content.Context;

public class SelnevikManager {
    private static AlarmManager mDreamcatcher;
    private static AccountManager accountManager;
    private static K1ManagerCtrlSensor mK1Manager;
    private static K1ManagerSensor mK1ManagerSensor;
    /**
     * Only the first call's Context reaches the constructor. Later calls ignore theirs and get the
     * same object, and the other three getters work the same way.
     */
    public static AlarmManager getAlarmManager(Context c) {
    	if (mDreamcatcher == null) {
    		mDreamcatcher = new AlarmManager(c) ;
    	}
    	return mDreamcatcher;
    }
    
    public static AccountManager getAccountManager(Context c) {
    	if (accountManager == null) {
    		accountManager = new AccountManager(c);
    	}
    	return accountManager ;
    }
    
    public static K1ManagerCtrlSensor getK1Manager(Context c) {
    	if (mK1Manager == null) {
    		mK1Manager = new K1ManagerCtrlSensor(c);
    	}
    	return mK1Manager ;
    }

	public static K1ManagerSensor getK1ManagerSensor(Context c) {
		if (mK1ManagerSensor == null) {
			mK1ManagerSensor = new K1ManagerSensor(c);
		}
		return mK1ManagerSensor;
	}
}
