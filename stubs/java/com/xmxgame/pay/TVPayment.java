// Stand-in for the xmxgame TV pay SDK (TVPayment): creates the order, then answers on the main
// looper that payment failed (status 12); never paid unless a test sets paid.
package com.xmxgame.pay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class TVPayment {
    /** Set only by tests: the next payments answer paid (11). */
    public static boolean paid = false;

    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    public static void create(final PayInfo info, final Callback callback) {
        Log.i("TVPayment", "create " + info.name + " x" + info.quantity + " " + info.price + " "
                + info.customData + " " + Arrays.toString(info.extras));
        info.callbackOrderID = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onStatusChanged(1, info);
            callback.onStatusChanged(paid ? 11 : 12, info);
        });
    }
}
