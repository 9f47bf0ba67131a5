/*
 * Extends UserBean with two more text fields, status and isMobileVip, so one instance carries both
 * sets.
 */
package com.norveto.pengyun_domybox.bean;

public class QRZXingBean extends UserBean {

    private String status;
    private String isMobileVip;

    public String getStatus() {
        return status;
    }

    public String getIsMobileVip() {
        return isMobileVip;
    }
}
