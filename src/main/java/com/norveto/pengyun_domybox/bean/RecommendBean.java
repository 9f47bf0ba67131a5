/*
 * Read-only entry with content_type, content, organName, title and image URL. Here content_type is
 * a String, unlike the int in HomeBean, so values are compared as text.
 */
package com.norveto.pengyun_domybox.bean;

public class RecommendBean {

    private String content_type;
    private String content;
    private String organName;
    private String title;
    private String img_url;

    public String getContent_type() {
        return content_type;
    }

    public String getContent() {
        return content;
    }

    public String getOrganName() {
        return organName;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }
}
