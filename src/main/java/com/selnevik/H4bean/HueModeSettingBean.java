package com.selnevik.H4bean;

/**
 * The Hue action of one hub mode as the mode screens edit it: the effect (1 flashing, 2 fade in,
 * 3 fade out) and, for flashing, its duration in minutes.
 */
public class HueModeSettingBean {
	private int hueEffect;
	private int hueDuration;

	public int getHueEffect() {
		return hueEffect;
	}

	public void setHueEffect(int hueEffect) {
		this.hueEffect = hueEffect;
	}

	public int getHueDuration() {
		return hueDuration;
	}

	public void setHueDuration(int hueDuration) {
		this.hueDuration = hueDuration;
	}
}
