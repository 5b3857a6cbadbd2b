/*
 * Data holder for one Wi-Fi network entry: its SSID, signal value and auth mode, with getters and
 * setters.
 */
package com.selnevik.ip116;

public class IP116sSSIDInfoSeri{

	private String wifiSsid;// wifi ssid
	private String AuthMode;

	private int wifiSingnal;// wifi signal

	public IP116sSSIDInfoSeri() {
		super();
	}

	/**
	 * Leaves the auth mode null until setWifiAuthMode is called.
	 */
	public IP116sSSIDInfoSeri(String wifiSsid, int wifiSingnal) {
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

	public void setWifiAuthMode(String s) {
		AuthMode = s;
	}

	public int getWifiSingnal() {
		return wifiSingnal;
	}

	public void setWifiSingnal(int wifiSingnal) {
		this.wifiSingnal = wifiSingnal;
	}

	@Override
	public String toString() {
		// The auth mode is not included in this text.
		return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal=" + wifiSingnal + "]";
	}

}
