/*
 * Holds the fields of one Wi-Fi configuration request, filled through setters; with no getters,
 * the values can leave only through reflection-based serialization such as Gson, which uses the
 * field names as keys.
 */
package com.selnevik.H4.object;

/**
 * The hub's Wi-Fi configure request; Gson serializes it under these field names.
 */
public class H4ConfigDeviceSeri {

	private int cmd;
	private int seq;
	private String dev_user;
	private String dev_pw;
	private String ssid;
	private String key;
	private String auth_mode;
	private int pw_type;
	private String app;
	private String lan;
	private String time;

	public H4ConfigDeviceSeri() {
		super();
	}

	public void set_cmd(int cmd) {
		this.cmd = cmd;
	}

	public void set_seq(int seq) {
		this.seq = seq;
	}

	public void set_dev_user(String dev_user) {
		this.dev_user = dev_user;
	}

	public void set_dev_pw(String dev_pw) {
		this.dev_pw = dev_pw;
	}

	public void set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void set_key(String key) {
		this.key = key;
	}

	/**
	 * Unlike the other setters this one has no leading underscore, but it fills auth_mode the same
	 * way.
	 */
	public void setAuth_mode(String auth_mode) {
		this.auth_mode = auth_mode;
	}

	public void set_pw_type(int pw_type) {
		this.pw_type = pw_type;
	}

	public void set_app(String app) {
		this.app = app;
	}

	public void set_lan(String lan) {
		this.lan = lan;
	}

	public void set_time(String time) {
		this.time = time;
	}
}
