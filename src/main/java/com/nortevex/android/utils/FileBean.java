/*
 * Holds one file's id, type, description text, location and size, each set through its own setter.
 * The size is kept as text, not as a number, and being Serializable lets a whole instance be
 * written out at once.
 */
package com.nortevex.android.utils;

import java.io.Serializable;

/**
 * A file found by FileUtils' folder scans.
 */
public class FileBean implements Serializable {

    private int id;
    private String type;
    private String desCn;
    private String url;
    private String size;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDesCn(String desCn) {
        this.desCn = desCn;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
