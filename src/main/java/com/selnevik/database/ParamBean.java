package com.selnevik.database;

/**
 * One comment sent for an alarm: e = event type, t = alarm time stamp, u = user, c = text.
 */
public class ParamBean {
	private String e;
	private String t;
	private String u;
	private String c;

	public String getE() {
		return e;
	}

	public void setE(String e) {
		this.e = e;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}
}
