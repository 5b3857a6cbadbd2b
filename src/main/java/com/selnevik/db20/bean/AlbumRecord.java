package com.selnevik.db20.bean;

import java.io.Serializable;

/**
 * One picture or recording of a local album. day and time are the labels shown in the list;
 * the list is sorted newest first by the date and time held in the file name
 * (..yyyyMMdd_HHmmss.png), so records of one day lie next to each other.
 */
public class AlbumRecord implements Serializable, Comparable<AlbumRecord> {
	private static final long serialVersionUID = 1L;

	private String day;
	private String time;
	private String filePath;
	private String fileName;
	private boolean flag;// 编辑模式下是否选中

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/** The last 19 chars of the name: yyyyMMdd_HHmmss plus the extension. */
	private String stamp() {
		if (fileName == null) {
			return "";
		}
		return fileName.length() > 19 ? fileName.substring(fileName.length() - 19) : fileName;
	}

	@Override
	public int compareTo(AlbumRecord another) {
		// 新的在前
		return another.stamp().compareTo(stamp());
	}
}
