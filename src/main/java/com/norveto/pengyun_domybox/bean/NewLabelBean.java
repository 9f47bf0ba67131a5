/*
 * A label id and name, set once in the constructor and only read afterwards, so an instance never
 * changes.
 */
package com.norveto.pengyun_domybox.bean;

public class NewLabelBean {

    private int label_id;
    private String label_name;

    public NewLabelBean(int label_id, String label_name) {
        this.label_id = label_id;
        this.label_name = label_name;
    }

    public int getLabel_id() {
        return label_id;
    }

    public String getLabel_name() {
        return label_name;
    }
}
