/*
 * Read-only title and image URL pair, each null unless filled by reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class QrCodeBean {

    private String title;
    private String img_url;

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }
}
