package com.selnevik.ip116;

/**
 * One recorded minute on the camera's SD card, from the playback time range of a day
 * (PlayBackEvent). time is the minute's start in the device's seconds, startPosition its minute of
 * the day counted from 1 (1..1440), recdType "01" for a continuous and "02" for an alarm
 * recording.
 */
public class IP116sSdTime {

	private int time;
	private int startPosition;
	private String recdType;

	public IP116sSdTime(int time, int startPosition, String recdType) {
		this.time = time;
		this.startPosition = startPosition;
		this.recdType = recdType;
	}

	public int getTime() {
		return time;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public String getRecdType() {
		return recdType;
	}
}
