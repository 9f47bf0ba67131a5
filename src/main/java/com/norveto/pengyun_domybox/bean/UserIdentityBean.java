/*
 * Read-only pairing of a parent identity and an identity, each given as an id, a name and an image
 * URL. The two triples are separate fields with matching getters, and any of them is null unless
 * filled by reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class UserIdentityBean {

    private String parentIdentityId;
    private String parentIdentityName;
    private String parentIdentityImgUrl;
    private String identityId;
    private String identityName;
    private String identityImgUrl;

    public String getParentIdentityId() {
        return parentIdentityId;
    }

    public String getParentIdentityName() {
        return parentIdentityName;
    }

    public String getParentIdentityImgUrl() {
        return parentIdentityImgUrl;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIdentityName() {
        return identityName;
    }

    public String getIdentityImgUrl() {
        return identityImgUrl;
    }
}
