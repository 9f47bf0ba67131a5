/*
 * Top of a nested filter tree: a subject id and name, holding NewConditionBean conditions that
 * each hold NewLabelBean labels. getConditions returns the stored list itself or null.
 */
package com.norveto.pengyun_domybox.bean;

import java.util.List;

public class NewFilterBean {

    private String subject_id;
    private String subject_name;
    private List<NewConditionBean> conditions;

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public List<NewConditionBean> getConditions() {
        return conditions;
    }
}
