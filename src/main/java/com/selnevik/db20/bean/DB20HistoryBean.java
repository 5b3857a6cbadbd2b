package com.selnevik.db20.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reply of the doorbell's recorded-alarm list (filled by gson):
 * {"status":"200", "data":[{itemEvent, timeStamp, url:{mp4, jpg}, comment:[{user, time, cmt}]}]}.
 */
public class DB20HistoryBean {
	private String status;
	private List<DataBean> data;

	public String getStatus() {
		return status;
	}

	public List<DataBean> getData() {
		return data == null ? new ArrayList<DataBean>() : data;
	}

	/**
	 * One alarm. timeStamp is in seconds; updateTime() fills alarmDay/alarmTime in the phone's time
	 * zone, the day in the order setIndex() picks (1 MM/dd/yyyy, 2 dd/MM/yyyy, other yyyy/MM/dd).
	 */
	public static class DataBean {
		private String itemEvent;
		private String timeStamp;
		private UrlBean url;// 没有录像时为空
		private List<CommentBean> comment;

		// 以下不来自服务器
		private transient boolean flag;
		private transient int index;
		private transient String alarmDay;
		private transient String alarmTime;

		public String getItemEvent() {
			return itemEvent;
		}

		public String getTimeStamp() {
			return timeStamp;
		}

		public UrlBean getUrl() {
			return url;
		}

		public List<CommentBean> getComment() {
			return comment;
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

		/** Addresses of the clip and its picture. */
		public static class UrlBean {
			private String mp4;
			private String jpg;

			public String getMp4() {
				return mp4;
			}

			public String getJpg() {
				return jpg;
			}
		}

		/** One comment: user name, time in seconds, text. */
		public static class CommentBean {
			private String user;
			private String time;
			private String cmt;

			public String getUser() {
				return user;
			}

			public void setUser(String user) {
				this.user = user;
			}

			public String getTime() {
				return time;
			}

			public void setTime(String time) {
				this.time = time;
			}

			public String getCmt() {
				return cmt;
			}

			public void setCmt(String cmt) {
				this.cmt = cmt;
			}
		}
	}
}
