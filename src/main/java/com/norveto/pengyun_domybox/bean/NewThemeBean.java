/*
 * Read-only holder of a theme's id, name, image URL, background image URL and favor. favor is text
 * rather than a number or boolean, so callers compare it as a string.
 */
package com.norveto.pengyun_domybox.bean;

public class NewThemeBean {

    private String id;
    private String name;
    private String img_url;
    private String background_img_url;
    private String favor;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getBackground_img_url() {
        return background_img_url;
    }

    public String getFavor() {
        return favor;
    }
}
