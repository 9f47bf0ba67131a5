/*
 * Read-only record of one studied item: its id, name, image and category, an int type, a text
 * view_type, the current courseware's id, name and time point, a learn status, and the total and
 * finished courseware counts. With no setters, int fields read 0 when unset, so a time point of 0
 * and a missing one look the same.
 */
package com.norveto.pengyun_domybox.bean;

public class NewMyStudyBean {

    private String id;
    private String name;
    private String img_url;
    private String category_name;
    private int type;
    private String view_type;
    private String courseware_id;
    private String courseware_name;
    private int courseware_time_point;
    private int learn_status;
    private int courseware_total_count;
    private int courseware_finished_count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getType() {
        return type;
    }

    public String getView_type() {
        return view_type;
    }

    public String getCourseware_id() {
        return courseware_id;
    }

    public String getCourseware_name() {
        return courseware_name;
    }

    public int getCourseware_time_point() {
        return courseware_time_point;
    }

    public int getLearn_status() {
        return learn_status;
    }

    public int getCourseware_total_count() {
        return courseware_total_count;
    }

    public int getCourseware_finished_count() {
        return courseware_finished_count;
    }
}
