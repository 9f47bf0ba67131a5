/*
 * Read-only summary of a course entry: id, name, image URL, int type, subject name, watch count
 * and update value. Int fields read 0 when unset, so zero views and missing data look alike.
 */
package com.norveto.pengyun_domybox.bean;

public class NewNetCourseBean {

    private String id;
    private String name;
    private String img_url;
    private int type;
    private String subject_name;
    private int watch_count;
    private int update;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getType() {
        return type;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public int getWatch_count() {
        return watch_count;
    }

    public int getUpdate() {
        return update;
    }
}
