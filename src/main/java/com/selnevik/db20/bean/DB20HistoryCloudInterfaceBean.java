package com.selnevik.db20.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reply of the cloud event list of a doorbell (filled by gson):
 * {"status":200, "count":"3", "rows":[{id, deviceID, itemEvent, timeStamp, videoUrl, imgUrl, is_answer}]}.
 */
public class DB20HistoryCloudInterfaceBean {
	private int status;
	private String count;
	private List<RowsBean> rows;

	public int getStatus() {
		return status;
	}

	public String getCount() {
		return count == null ? "0" : count;
	}

	public List<RowsBean> getRows() {
		return rows == null ? new ArrayList<RowsBean>() : rows;
	}

	/**
	 * One event. timeStamp is in seconds; alarmDay and alarmTime are filled by updateTime() in the
	 * phone's time zone, the day in the order setIndex() picks (1 MM/dd/yyyy, 2 dd/MM/yyyy, other
	 * yyyy/MM/dd).
	 */
	public static class RowsBean {
		private int id;
		private String deviceID;
		private String itemEvent;// 事件类型:A0/36移动侦测,35门铃,15防拆,16低电,20/21电源
		private String timeStamp;
		private String videoUrl;
		private String imgUrl;
		private int is_answer;// 1 已读

		// 以下不来自服务器
		private transient boolean flag;
		private transient int index;
		private transient String alarmDay;
		private transient String alarmTime;

		public int getId() {
			return id;
		}

		public String getDeviceID() {
			return deviceID;
		}

		public String getItemEvent() {
			return itemEvent;
		}

		public String getTimeStamp() {
			return timeStamp;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public int getIs_answer() {
			return is_answer;
		}

		public void setIs_answer(int is_answer) {
			this.is_answer = is_answer;
		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void updateTime() {
			long sec;
			try {
				sec = Long.parseLong(timeStamp);
			} catch (NumberFormatException e) {
				return;
			}
			String dayPattern;
			if (index == 1) {
				dayPattern = "MM/dd/yyyy";
			} else if (index == 2) {
				dayPattern = "dd/MM/yyyy";
			} else {
				dayPattern = "yyyy/MM/dd";
			}
			Date date = new Date(sec * 1000L);
			alarmDay = new SimpleDateFormat(dayPattern, Locale.US).format(date);
			alarmTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
		}

		public String getAlarmDay() {
			if (alarmDay == null) {
				updateTime();
			}
			return alarmDay;
		}

		public String getAlarmTime() {
			if (alarmTime == null) {
				updateTime();
			}
			return alarmTime;
		}
	}
}
