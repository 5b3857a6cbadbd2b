package com.selnevik.db20.bean;

import java.util.ArrayList;

/**
 * Push settings of one doorbell, from the push server's list: deviceID, pushEmail, emailEn,
 * pushEn, tone and pushEmailArr. The strings start empty, the address list starts empty.
 */
public class PushBean {
	private String gid = "";
	private String pushEmail = "";
	private String emailEn = "";
	private String pushEM = "";
	private String tone = "";
	private ArrayList<PushEmail> list = new ArrayList<PushEmail>();

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setPushEmail(String pushEmail) {
		this.pushEmail = pushEmail;
	}

	public String getEmailEn() {
		return emailEn;
	}

	public void setEmailEn(String emailEn) {
		this.emailEn = emailEn;
	}

	public void setPushEM(String pushEM) {
		this.pushEM = pushEM;
	}

	public String getTone() {
		return tone;
	}

	public void setTone(String tone) {
		this.tone = tone;
	}

	public ArrayList<PushEmail> getList() {
		return list;
	}

	public void setList(ArrayList<PushEmail> list) {
		this.list = list;
	}

	/**
	 * One address that gets alarm e-mails; enable is "1" or "0".
	 */
	public static class PushEmail {
		private String email;
		private String enable;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEnable() {
			return enable;
		}

		public void setEnable(String enable) {
			this.enable = enable;
		}
	}
}
