/*
 * Holds a Hue scene's sequence number, string id and display name; the number can be set but not
 * read back, while id and name have getters.
 */
package com.selnevik.H4bean;

/**
 * One scene of the Hue bridge: {seq_id, id, name}.
 */
public class HueSceneBean {
	private int sceneSepID;
	private String sceneID;
	private String sceneName;

	public void setSceneSepID(int sceneSepID) {
		this.sceneSepID = sceneSepID;
	}

	public String getSceneID() {
		return sceneID;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
}
