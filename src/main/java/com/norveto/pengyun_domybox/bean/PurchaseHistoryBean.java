/*
 * Read-only record of one purchase: an id, a pay type in two forms (payType and fmtPayType), a pay
 * time and an end day. All are strings, so any date arithmetic needs parsing first.
 */
package com.norveto.pengyun_domybox.bean;

public class PurchaseHistoryBean {

    private String purchaseId;
    private String payType;
    private String fmtPayType;
    private String payTime;
    private String endDay;

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPayType() {
        return payType;
    }

    public String getFmtPayType() {
        return fmtPayType;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getEndDay() {
        return endDay;
    }
}
