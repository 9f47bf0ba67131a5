/*
 * Read-only pair of an identity id and a name, both null unless filled by reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class IdentityGradeBean {

    private String identityId;
    private String identityName;

    public String getIdentityId() {
        return identityId;
    }

    public String getIdentityName() {
        return identityName;
    }
}
