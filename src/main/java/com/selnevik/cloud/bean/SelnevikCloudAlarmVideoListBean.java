/*
 * Holds one alarm or event record for a device list. The record keeps its timestamp, time-zone
 * offset and daylight-saving flag as raw strings, and may carry a nested video record. updateTime
 * turns those three strings into a display time and a display date. getmTime returns only the
 * date, so updateTime must run after timeStamp, timeZone and dst are set and before getmTime is
 * read. Two boxed flags hold list selection state.
 */
package com.selnevik.cloud.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SelnevikCloudAlarmVideoListBean {
    /**
     * Each instance owns its formatters, and updateTime sets their zone on every call.
     * SimpleDateFormat is not thread-safe, so one bean should not be updated from two threads at
     * once.
     */
    private  SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private  SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    private  SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private  SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    /**
     * Time-of-day text written by updateTime.
     */
    private String alarmTime;
    /**
     * Date-and-time text written by updateTime and returned by getmTime; it stays null until
     * updateTime has run.
     */
    private String alarmDay;
    /**
     * Chooses the alarmDay layout: 1 gives month-first, 2 gives day-first, and any other value,
     * including this initial 3, gives year-first.
     */
    private int index = 3;//ymd

    /**
     * Rebuilds alarmTime and alarmDay from the current timeStamp, timeZone, dst and index,
     * overwriting any earlier result.
     */
    public  void  updateTime(){

        // timeStamp must hold whole seconds since the epoch. Long.parseLong throws
        // NumberFormatException if it is null or not numeric, and then neither output field
        // changes.
        Long rec_time = Long.parseLong(timeStamp);
        // timeZone is appended to "GMT", so a form like "+8" or "-05:00" is expected.
        // TimeZone.getTimeZone falls back to plain GMT for an id it cannot parse, without
        // throwing.
        TimeZone tzone =TimeZone.getTimeZone("GMT" + timeZone);
        // Only the exact string "1" adds one hour. Any other value, or null, leaves the time
        // unchanged; calling equals on the literal avoids a null dereference.
        if ("1".equals(dst)) {
            rec_time += 3600;
        }
        // Converts seconds to milliseconds. For example, timeStamp "1000" with dst "1" gives 4600
        // s, which is 01:16:40 UTC; with timeZone "+8", alarmTime becomes "09:16:40" and alarmDay
        // becomes "1970/01/01 09:16:40".
        Date date = new Date(rec_time*1000);
        // The zone is set before each format call because the same formatter is reused and
        // timeZone may have changed since the last call.
        sdf.setTimeZone(tzone);
        alarmTime = sdf.format(date);
        if (index == 1) {
            sdf_mdy.setTimeZone(tzone);
            alarmDay = sdf_mdy.format(date);
        } else if (index == 2) {
            sdf_dmy.setTimeZone(tzone);
            alarmDay = sdf_dmy.format(date);
        } else {
            sdf_ymd.setTimeZone(tzone);
            alarmDay = sdf_ymd.format(date);
        }
    }

    /**
     * Returns the full date-and-time string, not alarmTime. It is null until updateTime has run.
     */
    public  String  getmTime(){
        return  alarmDay;
    }






    private int id; //索引
    private String deviceID; //设备名
    private String itemName;
    private String itemID; //设备ID
    private String alarmType; //告警类型
    private String itemEvent; //事件id
    /**
     * Parsed by updateTime as epoch seconds.
     */
    private String timeStamp; //事件对应的时间戳
    /**
     * updateTime treats only "1" as on.
     */
    private String dst; //夏令时
    /**
     * Appended to "GMT" by updateTime.
     */
    private String timeZone; //时区
    private String thingName; //告警事件名： MAD。。。
    private String itemNumber; //事件id
    private int isVideo; //带视频的事件
    private int comments_count; //书签
    /**
     * Only the first constructor or setVideo sets this; the second constructor leaves it null.
     */
    private VideoBean video;

    /**
     * Copies every argument but does not call updateTime, so alarmDay stays null until the caller
     * runs it.
     */
    public SelnevikCloudAlarmVideoListBean(int id, String deviceID, String itemName, String itemID,
                                         String alarmType, String itemEvent, String timeStamp,
                                         String dst, String timeZone, String thingName ,String itemNumber,
                                         int isVideo, int comments_count,VideoBean video,boolean isSelected,boolean isAllAlarmorMarkbook) {
        this.id = id;
        this.deviceID = deviceID;
        this.itemName = itemName;
        this.itemID = itemID;
        this.alarmType = alarmType;
        this.itemEvent = itemEvent;
        this.timeStamp = timeStamp;
        this.dst = dst;
        this.timeZone = timeZone;
        this.thingName = thingName;
        this.itemNumber = itemNumber;
        this.isVideo = isVideo;
        this.comments_count = comments_count;
        this.video = video;
        this.isSelected =  isSelected;
        this.isAllAlarmorMarkbook = isAllAlarmorMarkbook;
    }
    /**
     * Same as the constructor above, except that video is left null.
     */
    public SelnevikCloudAlarmVideoListBean(int id, String deviceID, String itemName, String itemID,
                                         String alarmType, String itemEvent, String timeStamp,
                                         String dst, String timeZone, String thingName ,String itemNumber,
                                         int isVideo, int comments_count,boolean isSelected,boolean isAllAlarmorMarkbook) {
        this.id = id;
        this.deviceID = deviceID;
        this.itemName = itemName;
        this.itemID = itemID;
        this.alarmType = alarmType;
        this.itemEvent = itemEvent;
        this.timeStamp = timeStamp;
        this.dst = dst;
        this.timeZone = timeZone;
        this.thingName = thingName;
        this.itemNumber = itemNumber;
        this.isVideo = isVideo;
        this.comments_count = comments_count;
        this.isSelected =  isSelected;
        this.isAllAlarmorMarkbook = isAllAlarmorMarkbook;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getItemEvent() {
        return itemEvent;
    }

    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Changing timeStamp, dst or timeZone does not refresh alarmDay; call updateTime again
     * afterwards.
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getThingName() {
        return thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    /**
     * Null when the bean was built with the constructor that takes no video.
     */
    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    /**
     * Nested video record for one alarm. It is static, so it holds no reference to an outer bean.
     */
    public static class VideoBean {

        private int alarm_id; //告警列表id
        private String device_id; //设备id
        private int id; //视频id
        private String name; //告警或者事件名mad
        private String timeStamp; //时间戳
        private String imgPath; //封面
        private String videoPath; //视频
        private int bookmark; //书签

        /**
         * The markbook argument is stored in bookmark.
         */
        public VideoBean(int alarm_id, String device_id, int id, String name,
                         String timeStamp, String imgPath, String videoPath, int markbook) {
            this.alarm_id = alarm_id;
            this.device_id = device_id;
            this.id = id;
            this.name = name;
            this.timeStamp = timeStamp;
            this.imgPath = imgPath;
            this.videoPath = videoPath;
            this.bookmark = markbook;

        }

        public int getAlarm_id() {
            return alarm_id;
        }

        public void setAlarm_id(int alarm_id) {
            this.alarm_id = alarm_id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * This timestamp is separate from the outer bean's, and updateTime never reads it.
         */
        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public int getBookmark() {
            return bookmark;
        }

        public void setBookmark(int markbook) {
            this.bookmark = markbook;
        }
    }


    /**
     * Boxed flag. Both constructors give it a value, but setSelected accepts null, so a caller
     * that unboxes getSelected must check for null.
     */
    private Boolean isSelected ;

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * Boxed like isSelected: set by both constructors, but the setter can store null.
     */
    private Boolean isAllAlarmorMarkbook ; //是否全部为alarm或者重点

    public Boolean getAllAlarmorMarkbook() {
        return isAllAlarmorMarkbook;
    }

    public void setAllAlarmorMarkbook(Boolean allAlarmorMarkbook) {
        isAllAlarmorMarkbook = allAlarmorMarkbook;
    }
}
