package com.selnevik.H4.object;

/**
 * One network of the hub's ap_ssid list: its SSID and signal (rssi).
 */
public class H4SSIDInfoSeri {

	private String ssid;
	private int rssi;

	public H4SSIDInfoSeri() {
		super();
	}

	public String getSsidName() {
		return ssid;
	}

	public void setSsidName(String ssid) {
		this.ssid = ssid;
	}

	public int getSsidSignal() {
		return rssi;
	}

	public void setSsidSignal(int rssi) {
		this.rssi = rssi;
	}
}
