package com.selnevik.H4bean;

/**
 * The Hue bridge bound to the hub, from return_bridges_info: {id, ip, uniqueid, username,
 * nickname}. The id stays -1 while no bridge is known.
 */
public class HueBean {
	private int hueID = -1;
	private String hueIP;
	private String hueunqueID;
	private String hueUserName;
	private String hueNickName;

	public int getHueID() {
		return hueID;
	}

	public void setHueID(int hueID) {
		this.hueID = hueID;
	}

	public void setHueIP(String hueIP) {
		this.hueIP = hueIP;
	}

	public void setHueunqueID(String hueunqueID) {
		this.hueunqueID = hueunqueID;
	}

	public void setHueUserName(String hueUserName) {
		this.hueUserName = hueUserName;
	}

	public void setHueNickName(String hueNickName) {
		this.hueNickName = hueNickName;
	}
}
