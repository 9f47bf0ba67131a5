/*
 * Wraps the paid-course permission checks and the jump to the payment screen behind one shared
 * instance. Both permission methods store the caller's Handler (and, for a single course, the
 * product key) in fields, then start the same auth request with the single mResponse callback.
 * When the reply arrives, that callback reads those fields to decide how to turn the permission
 * map into one Boolean. It then posts that Boolean back through the stored Handler. Because the
 * fields are shared, the settings of the most recent call decide how a reply is read.
 */
package com.norveto.pengyun_domybox.utils.eedu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norveto.pengyun_domybox.ui.PayTypeActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;
import com.norveto.pengyun_domybox.utils.parse.RequestData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 易学优相关工具类
 */

public class EeduUtils {
    /**
     * Used only as the log tag in startPayTypeActivityForResult.
     */
    private static final String TAG = EeduUtils.class.getSimpleName();
    private static Lock lock = new ReentrantLock();
    /**
     * Single shared instance, created lazily in getInstance.
     */
    private static EeduUtils eEduUtils = null;
    /**
     * Target for the result message; it is overwritten by every permission call and read later by
     * mResponse.
     */
    private Handler handler;
    /**
     * Key looked up in the permission map, stored as "easy" plus the course id, for example
     * "easy12" for id "12".
     */
    private String productId;
    // 当前请求是否为在线权限查询
    private boolean isOnLinePermission = false;

    public EeduUtils() {

    }

    /**
     * Checks twice around the lock so that only the first callers pay for locking, and concurrent
     * first calls still end up with one instance.
     */
    public static EeduUtils getInstance() {
        if (ValidateUtils.isNullStr(eEduUtils)) {
            lock.lock();
            if (ValidateUtils.isNullStr(eEduUtils)) {
                eEduUtils = new EeduUtils();
            }
            lock.unlock();
        }
        return eEduUtils;
    }

    /**
     * 获取是否拥有任一在线课程权限
     *
     * @param context
     * @param mHandler
     * @param what
     */
    public void getOnLinePermission(Context context, Handler mHandler, int what) {
        String uid = MyUserUtil.getInstance().getUid(context);
        handler = mHandler;
        // This flag tells mResponse to answer "any course allowed" rather than look up productId.
        isOnLinePermission = true;
        RequestData.getUserEasyAuth(uid, context, mResponse, what);
    }

    /**
     * 获取用户注册Id
     *
     * @param context
     * @return
     */
    public String getRegisterId(Context context) {
        // Returns an empty string when no context is given; otherwise returns the stored "mobile"
        // value, which InitWorkManager saves after a profile request.
        String registerId = "";
        if (!ValidateUtils.isNullStr(context)) {
            registerId = SharedData.readString(context, "mobile");
            if (ValidateUtils.isNullStr(registerId)) {
            }
        }
        return registerId;
    }

    /**
     * 获取课程播放权限
     *
     * @param context
     * @param pId
     * @param mHandler
     * @param what
     */
    public void getVideoPermissions(Context context, String pId, Handler mHandler, int what) {
        // Cleared first so that a reply to this call is matched against productId and not read as
        // an any-course check.
        isOnLinePermission = false;
        if (!ValidateUtils.isNullStr(context)) {
            // With no context or no handler, nothing is requested and no message is ever sent.
            if (!ValidateUtils.isNullStr(mHandler)) {
                handler = mHandler;
                productId = "easy" + pId;
                String uid = MyUserUtil.getInstance().getUid(context);
                RequestData.getUserEasyAuth(uid, context, mResponse, what);
            }
        }
    }

    // 权限请求回调
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        /**
         * 解析权限结果并通过handler发送
         */
        @Override
        public void onResponseSuccess(String response, int what) {
            if (!ValidateUtils.isNullStr(handler)) {
                // The result defaults to false, so a missing response, a code other than "10000"
                // or empty data all report no permission.
                Message msg = handler.obtainMessage();
                msg.obj = false;
                if (!ValidateUtils.isNullStr(response)) {
                    Map<String, Object> map = DataParse.getPermissionNoList(response);
                    Object object = map.get("code");
                    if ("10000".equals(object)) {
                        object = map.get("data");
                        if (!ValidateUtils.isNullStr(object)) {
                            Map<String, Boolean> mapData = (HashMap<String, Boolean>) object;
                            // The flag is reset here so that the next reply is read as a
                            // per-course check unless getOnLinePermission sets it again. For
                            // example, data {"easy12": true, "easy7": false} gives true here.
                            if (isOnLinePermission) {
                                isOnLinePermission = false;
                                Iterator<String> iterator = mapData.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (mapData.get(key)) {
                                        msg.obj = true;
                                        break;
                                    }
                                }
                            } else {
                                // With the same data, pId "12" gives true, "7" gives false, and an
                                // absent key such as "easy3" keeps the default false.
                                if (mapData.containsKey(productId)) {
                                    msg.obj = mapData.get(productId);
                                }
                            }
                        }
                    }
                }
                // The caller's request code is echoed back, so one Handler can tell several
                // requests apart.
                msg.what = what;
                handler.sendMessage(msg);
            }
        }

        // 失败
        @Override
        public void onResponseError(Object object, int what) {
            // A failed request reports false with the same request code, just like a denied
            // permission.
            Message msg = handler.obtainMessage();
            msg.obj = false;
            msg.what = what;
            handler.sendMessage(msg);
        }
    };

    /**
     * 跳转到支付界面
     *
     * @param activity
     * @param requestCode
     * @param productId
     * @param productName
     * @param type
     * @param orderId
     * @param price
     */
    public void startPayTypeActivityForResult(Activity activity, int requestCode, String productId, String productName, String type, String orderId, String price) {
        Log.d(TAG, String.format("startPayTypeActivityForResult(%s, %d, %s, %s, %s, %s, %s)", activity, requestCode, productId, productName, type, orderId, price));
        // Without an activity no screen is opened. All five values are passed as extras under
        // their own names for PayTypeActivity to read, and the result comes back to the caller's
        // onActivityResult under requestCode.
        if (!ValidateUtils.isNullStr(activity)) {
            // 跳转到支付方式选择页面
            Intent toPayOrder = new Intent();
            toPayOrder.putExtra("productId", productId);
            toPayOrder.putExtra("productName", productName);
            toPayOrder.putExtra("type", type);
            toPayOrder.putExtra("orderId", orderId);
            toPayOrder.putExtra("price", price);
            toPayOrder.setClass(activity, PayTypeActivity.class);
            activity.startActivityForResult(toPayOrder, requestCode);
        }
    }
}
