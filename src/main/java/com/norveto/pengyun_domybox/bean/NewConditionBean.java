/*
 * One filter condition: an int id, a name and its list of NewLabelBean choices. getLabels returns
 * the stored list itself, which may be null.
 */
package com.norveto.pengyun_domybox.bean;

import java.util.List;

public class NewConditionBean {

    private int condition_id;
    private String condition_name;
    private List<NewLabelBean> labels;

    public int getCondition_id() {
        return condition_id;
    }

    public String getCondition_name() {
        return condition_name;
    }

    public List<NewLabelBean> getLabels() {
        return labels;
    }
}
