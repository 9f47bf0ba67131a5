/*
 * Read-only holder of an id, an int type and six URL fields: title_url and one_url through
 * five_url. They are separate fields, not a list, so code that wants all of them must call each
 * getter in turn and skip nulls.
 */
package com.norveto.pengyun_domybox.bean;

public class NewsActiveBean {

    private String id;
    private int type;
    private String title_url;
    private String one_url;
    private String two_url;
    private String three_url;
    private String four_url;
    private String five_url;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle_url() {
        return title_url;
    }

    public String getOne_url() {
        return one_url;
    }

    public String getTwo_url() {
        return two_url;
    }

    public String getThree_url() {
        return three_url;
    }

    public String getFour_url() {
        return four_url;
    }

    public String getFive_url() {
        return five_url;
    }
}
