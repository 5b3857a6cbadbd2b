package com.selnevik.H4bean;

import java.util.List;

/**
 * One room of the Hue bridge, from respond_rooms_info: {id, name, class, lights}. The light ids
 * are kept as strings.
 */
public class HueWhereBean {
	private String hueWhereID;
	private String hueWhereName;
	private String hueWhereClass;
	private List<String> hueWhereLightMap;

	public String getHueWhereID() {
		return hueWhereID;
	}

	public void setHueWhereID(String hueWhereID) {
		this.hueWhereID = hueWhereID;
	}

	public String getHueWhereName() {
		return hueWhereName;
	}

	public void setHueWhereName(String hueWhereName) {
		this.hueWhereName = hueWhereName;
	}

	public void setHueWhereClass(String hueWhereClass) {
		this.hueWhereClass = hueWhereClass;
	}

	public void setHueWhereLightMap(List<String> hueWhereLightMap) {
		this.hueWhereLightMap = hueWhereLightMap;
	}
}
