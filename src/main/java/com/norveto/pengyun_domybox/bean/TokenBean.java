/*
 * Read-only pair of access_token and refresh_token strings, null unless filled by reflection.
 */
package com.norveto.pengyun_domybox.bean;

public class TokenBean {

    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
