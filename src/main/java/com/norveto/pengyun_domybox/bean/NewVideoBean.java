/*
 * Read-only description of one video: id, name, int view_type and learn_status, and three URLs
 * (fhd_url, hd_url, sd_url). It implements Serializable, so a whole instance can be put into an
 * Intent or Bundle.
 */
package com.norveto.pengyun_domybox.bean;

import java.io.Serializable;

public class NewVideoBean implements Serializable {

    private String id;
    private String name;
    private int view_type;
    private int learn_status;
    private String fhd_url;
    private String hd_url;
    private String sd_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getView_type() {
        return view_type;
    }

    public int getLearn_status() {
        return learn_status;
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
