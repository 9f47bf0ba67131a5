/*
 * Read-only id, name and img_url_v3 image URL of one category, null unless set by reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class VipClassifyBean {

    private String id;
    private String name;
    private String img_url_v3;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url_v3() {
        return img_url_v3;
    }
}
