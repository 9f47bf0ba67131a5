/*
 * Read-only holder of an identity's id, name and image URL, plus an int indexPosition.
 * indexPosition reads 0 when it is unset, which looks the same as a real position of 0.
 */
package com.norveto.pengyun_domybox.bean;

public class IdentityBean {

    private String identityId;
    private String identityName;
    private String identityImgUrl;
    private int indexPosition;

    public String getIdentityId() {
        return identityId;
    }

    public String getIdentityName() {
        return identityName;
    }

    public String getIdentityImgUrl() {
        return identityImgUrl;
    }

    public int getIndexPosition() {
        return indexPosition;
    }
}
