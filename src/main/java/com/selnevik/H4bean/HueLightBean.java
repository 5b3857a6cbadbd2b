/*
 * Holds one Hue light's id, name, type and model id as strings set one at a time; only the id can
 * be read back through a getter.
 */
package com.selnevik.H4bean;

/**
 * One light of the Hue bridge, from respond_lights_info: {id, name, type, modelid}.
 */
public class HueLightBean {
	private String hueLightID;
	private String hueLightName;
	private String hueLightType;
	private String hueLightModelid;

	public String getHueLightID() {
		return hueLightID;
	}

	public void setHueLightID(String hueLightID) {
		this.hueLightID = hueLightID;
	}

	public void setHueLightName(String hueLightName) {
		this.hueLightName = hueLightName;
	}

	public void setHueLightType(String hueLightType) {
		this.hueLightType = hueLightType;
	}

	public void setHueLightModelid(String hueLightModelid) {
		this.hueLightModelid = hueLightModelid;
	}
}
