package com.selnevik.H4.object;

import java.util.List;

/**
 * The hub's AP-list request (cmd, seq, time, serialized by Gson under these field names) and the
 * reply read into it (uid, cmd, ap_ssid). Unset fields are null and Gson leaves them out.
 */
public class H4GetdeviceUIDSeri {

	private String uid;
	private int cmd;
	private int seq;
	private String time;
	private List<H4SSIDInfoSeri> ap_ssid;

	public H4GetdeviceUIDSeri() {
		super();
	}

	public void set_uid(String uid) {
		this.uid = uid;
	}

	public void set_cmd(int cmd) {
		this.cmd = cmd;
	}

	public void set_seq(int seq) {
		this.seq = seq;
	}

	public void set_time(String time) {
		this.time = time;
	}

	public void setSsid_Info(List<H4SSIDInfoSeri> ssidInfo) {
		this.ap_ssid = ssidInfo;
	}
}
