/*
 * Read-only holder of a courseware id, a title, an image URL and three video URLs (fhd_url,
 * hd_url, sd_url). Any of these is null unless filled by reflection, so callers must check before
 * using one.
 */
package com.norveto.pengyun_domybox.bean;

public class HomeVideoBean {

    private String courseware_id;
    private String title;
    private String img_url;
    private String fhd_url;
    private String hd_url;
    private String sd_url;

    public String getCourseware_id() {
        return courseware_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getFhd_url() {
        return fhd_url;
    }

    public String getHd_url() {
        return hd_url;
    }

    public String getSd_url() {
        return sd_url;
    }
}
