// Stand-in for the Xiaomi TV pay SDK's paid order (PayOrder).
package com.xiaomi.mitv.osspay.sdk.data;

public class PayOrder {
    private String customerOrderId;
    private String productName;
    private int price;

    public PayOrder(String customerOrderId, String productName, int price) {
        this.customerOrderId = customerOrderId;
        this.productName = productName;
        this.price = price;
    }

    @Override
    public String toString() {
        return "PayOrder{customerOrderId=" + customerOrderId + ", productName=" + productName + ", price=" + price + "}";
    }
}
