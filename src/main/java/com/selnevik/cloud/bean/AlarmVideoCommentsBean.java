/*
 * Holds one comment on a cloud alarm video, with one field per key of the cloud's comment object;
 * read is kept as a string, not a number.
 */
package com.selnevik.cloud.bean;

/**
 * One comment of a cloud alarm video, as the comment list of the cloud gives it:
 * {id, content, user_id, timeStamp, bs_alarm_id, user_email, read, avatar}.
 */
public class AlarmVideoCommentsBean {
    private int id;
    private String content;
    private int user_id;
    private String timeStamp;
    private int bs_alarm_id;
    private String user_email;
    private String read;
    private String avatar; //头像地址

    /**
     * The empty constructor leaves every field at its default (0 or null) until the fields are
     * filled.
     */
    public AlarmVideoCommentsBean() {
    }

    /**
     * Sets all eight fields in the order of the cloud object, for building a comment in code.
     */
    public AlarmVideoCommentsBean(int id, String content, int user_id, String timeStamp,
                                  int bs_alarm_id, String user_email, String read, String avatar) {
        this.id = id;
        this.content = content;
        this.user_id = user_id;
        this.timeStamp = timeStamp;
        this.bs_alarm_id = bs_alarm_id;
        this.user_email = user_email;
        this.read = read;
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    /**
     * Null when no avatar was ever set.
     */
    public String getAvatar() {
        return avatar;
    }
}
