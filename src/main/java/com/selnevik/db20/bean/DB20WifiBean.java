/*
 * Plain holder for one scanned Wi-Fi network: its SSID, authentication mode and signal value, set
 * through a constructor or the setters.
 */
package com.selnevik.db20.bean;

public class DB20WifiBean {
	private String wifiSsid;
	private String AuthMode;
	private int wifiSingnal;
	
	public DB20WifiBean() {
		super();
	}

	/**
	 * The auth mode stays null until setWifiAuthMode is called.
	 */
	public DB20WifiBean(String wifiSsid, int wifiSingnal) {
		super();
		this.wifiSsid = wifiSsid;
		this.wifiSingnal = wifiSingnal;
	}
	
	public String getWifiSsid() {
		return wifiSsid;
	}
	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}
	public String getWifiAuthMode() {
		return AuthMode;
	}
	public void setWifiAuthMode(String mode) {
		this.AuthMode = mode;
	}
	public int getWifiSingnal() {
		return wifiSingnal;
	}
	public void setWifiSingnal(int wifiSingnal) {
		this.wifiSingnal = wifiSingnal;
	}

	@Override
	public String toString() {
		// The auth mode is left out of this text.
		return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
				+ wifiSingnal + "]";
	}
	
	
}
