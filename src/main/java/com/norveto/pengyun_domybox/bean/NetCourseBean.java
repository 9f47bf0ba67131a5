/*
 * Holds a course's name, image, organ, speaker and summary, plus five int values. Everything is
 * read-only except is_favor and is_praised, which have setters so code can change them in place on
 * an existing instance.
 */
package com.norveto.pengyun_domybox.bean;

public class NetCourseBean {

    private String name;
    private String img_url;
    private String organ_id;
    private String organ_name;
    private String speaker_name;
    private String summary;
    private int is_favor;
    private int is_praised;
    private int update;
    private int update_status;
    private int watch_count;

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getOrgan_id() {
        return organ_id;
    }

    public String getOrgan_name() {
        return organ_name;
    }

    public String getSpeaker_name() {
        return speaker_name;
    }

    public String getSummary() {
        return summary;
    }

    public int getIs_favor() {
        return is_favor;
    }

    /**
     * This only changes the object; nothing here passes the new value anywhere else.
     */
    public void setIs_favor(int is_favor) {
        this.is_favor = is_favor;
    }

    public int getIs_praised() {
        return is_praised;
    }

    public void setIs_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public int getUpdate() {
        return update;
    }

    public int getUpdate_status() {
        return update_status;
    }

    public int getWatch_count() {
        return watch_count;
    }
}
