/*
 * Read-only user record: VIP flag and days, mobile, user id, and access and refresh tokens, all as
 * strings. isVip and vipDays therefore need text comparison or parsing, and QRZXingBean extends
 * this class with more fields.
 */
package com.norveto.pengyun_domybox.bean;

public class UserBean {

    private String isVip;
    private String vipDays;
    private String mobile;
    private String userId;
    private String access_token;
    private String refresh_token;

    public String getIsVip() {
        return isVip;
    }

    public String getVipDays() {
        return vipDays;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
