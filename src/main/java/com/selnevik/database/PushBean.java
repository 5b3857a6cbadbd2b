/*
 * Carries one set of push notification settings for a gid. These are email and SMS targets,
 * several enable flags kept as strings, a tone, and a list of PushWX entries. Each PushWX
 * describes one subscriber with its own enable flag.
 */
package com.selnevik.database;

import java.util.ArrayList;

public class PushBean {
	private String gid ; 
	private String pushEmail ;
	private String pushSms ;
	private String notifyEn;
	private String emailEn ; 
	private String smshEn ; 
	private String tone ;
	private String wxEn;
	/**
	 * Starts as an empty list, so getWxList returns a list unless setWxList was given null.
	 */
	private ArrayList<PushWX> wxList = new ArrayList<PushWX>();
	
	public ArrayList<PushWX> getWxList() {
		return wxList;
	}

	/**
	 * Keeps the passed list object itself, so later changes the caller makes to it show up here.
	 */
	public void setWxList(ArrayList<PushWX> wxList) {
		this.wxList = wxList;
	}
	
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPushEmail() {
		return pushEmail;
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

	public String getPushSms() {
		return pushSms;
	}

	public void setPushSms(String pushSms) {
		this.pushSms = pushSms;
	}

	

	public String getNotifyEn() {
		return notifyEn;
	}

	public void setNotifyEn(String notifyEn) {
		this.notifyEn = notifyEn;
	}

	public String getSmshEn() {
		return smshEn;
	}

	public void setSmshEn(String smshEn) {
		this.smshEn = smshEn;
	}

	public String getTone() {
		return tone;
	}

	public void setTone(String tone) {
		this.tone = tone;
	}
	
	
	
	public String getWxEn() {
		return wxEn;
	}

	public void setWxEn(String wxEn) {
		this.wxEn = wxEn;
	}

	/**
	 * Leaves out notifyEn, wxEn and the wxList entries.
	 */
	@Override
	public String toString() {
		return "PushBean [gid=" + gid + ", pushEmail=" + pushEmail
				+ ", pushSms=" + pushSms + ", emailEn=" + emailEn + ", smshEn="
				+ smshEn + ", tone=" + tone + "]";
	}
	
	/**
	 * Holder for one wxList entry. Being a static nested class, it keeps no reference to an
	 * enclosing PushBean and can be created on its own.
	 */
	public static class PushWX{
		private String openid ;
		private String nickname ; 
		private String headimgurl ;
		private String enable ;
		public String getOpenid() {
			return openid;
		}
		public void setOpenid(String openid) {
			this.openid = openid;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getHeadimgurl() {
			return headimgurl;
		}
		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}
		public String getEnable() {
			return enable;
		}
		public void setEnable(String enable) {
			this.enable = enable;
		}
	}
}
