// Stand-in for the Xiaomi TV pay SDK (ThirdPayProxy): answers on the main looper with onError
// (not paid); never paid unless a test sets paid.
package com.xiaomi.mitv.osspay.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

public class ThirdPayProxy {
    /** Set only by tests: the next payments answer onSuccess. */
    public static boolean paid = false;
    private boolean usePreview;

    public static ThirdPayProxy instance(Context context) {
        return new ThirdPayProxy();
    }

    public void setUsePreview(boolean usePreview) {
        this.usePreview = usePreview;
    }

    public void createOrderAndPay(long appId, final String customerOrderId, final String productName,
                                  final int price, String desc, String extraData, final PayCallback callback) {
        Log.i("ThirdPayProxy", "createOrderAndPay " + appId + " " + customerOrderId + " " + desc + " preview=" + usePreview);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                callback.onSuccess(new PayOrder(customerOrderId, productName, price));
            } else {
                callback.onError(-1, "未支付");
            }
        });
    }
}
