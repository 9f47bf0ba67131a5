/*
 * Carries read-only values: two int fields, text content, two image URL strings, an organName and
 * a url. It has no setters or constructor, so each field stays 0 or null unless filled by
 * reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class HomeBean {

    private int is_close;
    private int content_type;
    private String content;
    private String background_img_url;
    private String img_url_tv;
    private String organName;
    private String url;

    public int getIs_close() {
        return is_close;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getContent() {
        return content;
    }

    public String getBackground_img_url() {
        return background_img_url;
    }

    public String getImg_url_tv() {
        return img_url_tv;
    }

    public String getOrganName() {
        return organName;
    }

    public String getUrl() {
        return url;
    }
}
