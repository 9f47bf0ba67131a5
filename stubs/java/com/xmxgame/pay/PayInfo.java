// Stand-in for the xmxgame TV pay SDK's order description (PayInfo).
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    JSONObject customData;
    String name;
    int quantity;
    Double price;
    String[] extras;
    String callbackOrderID;

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setExtras(String payee, String qq, String weChat, String phone) {
        this.extras = new String[]{payee, qq, weChat, phone};
    }

    public String getCallbackOrderID() {
        return callbackOrderID;
    }
}
