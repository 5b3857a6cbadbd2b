/*
 * In-memory registry of Account objects keyed by gid, kept both as an ordered list and in two
 * maps. addAccount and updateAccount write to all three. clearAccountList empties only the list
 * and mAccountMap, so getTmpAccount can still find accounts afterwards, while clear empties all
 * three. Every instance method is synchronized on the manager, but getAccountList returns the
 * stored list itself, not a copy.
 */
package com.selnevik.database;

import android.content.Context;
import android.text.TextUtils;

import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountManager {

	private Context mCtx;
	private ArrayList<Account> mAccountList = new ArrayList<Account>();
	private HashMap<String, Account> mAccountMap = new HashMap<String, Account>();
	private HashMap<String, Account> mAccountTmpMap = new HashMap<String, Account>();
    /**
     * A static list shared by all instances, which no method in this class reads or writes.
     */
    public static ArrayList<String> pt180HList = new ArrayList<String>();

    private static final Log LOG = Log.getLog();

	public AccountManager(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Any existing list entry with the same gid is dropped first, so re-adding an account moves it
	 * to the end. TextUtils.equals counts two null gids as equal.
	 */
	public synchronized void addAccount(Account mAccount) {
		if (mAccountList != null) {
			for (Account item : mAccountList) {
				if (TextUtils.equals(item.getGid(), mAccount.getGid())) {
					mAccountList.remove(item);
					break;
				}
			}
		}
		mAccountList.add(mAccount);
		mAccountMap.put(mAccount.getGid(), mAccount);
        mAccountTmpMap.put(mAccount.getGid(), mAccount);
	}
	public synchronized void sortAccountList(){
	}
	public synchronized ArrayList<Account> getAccountList() {
        // For "cn", entries whose gid passes isDB20Device are deleted from the stored list itself.
        // The i-- keeps the index on the element that slid left: for [A, B, C] with B matching,
        // i=1 removes B, goes back to 0, then moves on to C at 1.
        boolean LanguageCN = SystemUtility.getLanguage().equals("cn");
		if (LanguageCN) {
			for (int i = 0; i < mAccountList.size(); i++) {
				Account item = mAccountList.get(i);
				// remove 2.0 dev
				String gid = item.getGid();
                if (SystemUtility.isDB20Device(gid)) {
					mAccountList.remove(i);
					i--;
				}
			}
		}
		return mAccountList;
	}

	/**
	 * Replaces only the list, so both maps keep their old entries.
	 */
	public synchronized void setAccountList(ArrayList<Account> mlist) {
		this.mAccountList = mlist;
	}

	/**
	 * List entries are matched by ac's own gid, but both maps are keyed by the gid argument. When
	 * no list entry matches, the list is left as is while the maps still gain the entry.
	 */
	public synchronized void updateAccount(String gid, Account ac) {
		if (mAccountList != null) {
			for (int i = 0; i < mAccountList.size(); i++) {
				Account mAc = mAccountList.get(i);
				if (TextUtils.equals(mAc.getGid(), ac.getGid())) {
					mAccountList.set(i, ac);
				}
			}
		}
		mAccountMap.put(gid, ac);
		mAccountTmpMap.put(gid, ac);
	}
	/**
	 * Writes mAccountMap only, leaving the list and the tmp map alone, and returns the value it
	 * replaced or null.
	 */
	public synchronized Account setAccount(String gid, Account ac){
		return mAccountMap.put(gid, ac);
	}


	public synchronized void clearAccountList(){
		mAccountList.clear();
		mAccountMap.clear();
	}

	public synchronized void clear(){
        mAccountList.clear();
        mAccountMap.clear();
        mAccountTmpMap.clear();
    }

	public synchronized Account getAccount(String gid){
		return mAccountMap.get(gid);
	}
    public synchronized Account getTmpAccount(String gid){
        return mAccountTmpMap.get(gid);
    }

	/**
	 * Matches by gid and removes that account from the list and from both maps.
	 */
	public synchronized void removeAccount(Account mAccount){
		if (mAccountList != null) {
			for(int i = 0; i < mAccountList.size(); i++){
				Account ac = mAccountList.get(i);
				if (TextUtils.equals(ac.getGid(), mAccount.getGid())) {
					mAccountList.remove(ac);
                    mAccountMap.remove(ac.getGid());
                    mAccountTmpMap.remove(ac.getGid());
                }
			}
		}

	}
}
