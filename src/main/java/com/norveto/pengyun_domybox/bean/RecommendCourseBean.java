/*
 * Read-only id, name and image URL of one course entry, each null unless filled by reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class RecommendCourseBean {

    private String id;
    private String name;
    private String img_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }
}
