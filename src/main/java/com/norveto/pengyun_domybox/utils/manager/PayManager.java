/*
 * Runs a VIP purchase over the network. addPurchaseOrder posts a new order and gives the returned
 * purchase id to OrderCallBack. getPurchaseOrderInfo takes such an id and asks for the order state
 * again about once a second until it is paid or the retry limit is reached. Every request shares
 * one response listener. Fields keep the last call's arguments so the same request can be sent
 * again after a token refresh. A success dialog and a login dialog share one click listener, told
 * apart by isBuySuccess. Each call overwrites the shared fields, so one instance tracks one order
 * at a time.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.bean.TokenBean;
import com.norveto.pengyun_domybox.ui.LoginActivity;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.dialog.BaseDialogManager;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private GetPurchaseOrderInfoCallBack getPurchaseOrderInfoCallBack;
    private Activity context;
    /**
     * Records which public request ran last; tokenParse reads it to resend that request with the
     * saved price, typeId and payway, or with the saved purchaseId, once a token refresh succeeds.
     */
    private String methodName = "";
    private String price = "";
    private String typeId = "";
    private String payway = "";
    private OrderCallBack orderCallBack;
    /**
     * The codes 1, 2 and 4 tag network replies so mResponse can route them. GET_ORDER_INFO (5) is
     * used only as a Handler message for a delayed re-poll.
     */
    private final int BUY_ORDER = 1;
    private final int REFRESH_TOKEN_WHAT = 2;
    private final int ORDER_INFO_WHAT = 4;
    private MyUtils utils = MyUtils.getInstance();
    private BaseDialogManager dialogManager = new BaseDialogManager();
    /**
     * Set to true when the paid dialog is shown. The shared dialog listener then treats OK as
     * purchase success rather than as re-login.
     */
    private boolean isBuySuccess = false;
    private final int GET_ORDER_INFO = 5;
    private VipManager vipManager = VipManager.getInstance();
    /**
     * Counts the delayed re-polls in the current series. Both orderInfoParse and onResponseError
     * stop retrying once it passes 6.
     */
    private int count = 0;
    private int delayMillis = 1 * 1000;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that creates
     * this PayManager, so the instance must be created on a thread with a Looper, such as the main
     * thread. Re-polls then run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_ORDER_INFO:
                    if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                        // The count goes up before each re-poll, so only retries are counted. The
                        // first query runs at count 0 and the retries at counts 1 to 7. An unpaid
                        // reply at count 7 ends the series: eight queries in about seven seconds.
                        count++;
                        // Re-sends with the context, callback and purchaseId saved by the most
                        // recent getPurchaseOrderInfo call.
                        getPurchaseOrderInfo(context, getPurchaseOrderInfoCallBack, purchaseId);
                    }
                    break;
            }
        }
    };


    // 生成订单
    public void addPurchaseOrder(Activity context, OrderCallBack orderCallBack, String price, String typeId, String payway) {
        // Saves the method name and every argument before the request so that a 5001 reply can be
        // retried with the same values after a refresh.
        methodName = "addPurchaseOrder";
        this.context = context;
        this.orderCallBack = orderCallBack;
        this.price = price;
        this.typeId = typeId;
        this.payway = payway;
        if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
            Map<String, Object> map = new HashMap<>();
            // The user id is read from the "mobileuserId" preference here, while
            // getPurchaseOrderInfo gets it from MyUserUtil.
            String userId = SharedData.readString(context, "mobileuserId");
            String accessToken = SharedData.readString(context, "accessToken");
            map.put("userId", userId);
            map.put("access_token", accessToken);
            map.put("terminal", 1);
            map.put("price", price);
            map.put("typeId", typeId);
            // The same typeId value is sent both as typeId and as productId.
            map.put("productId", typeId);
            map.put("payType", payway);
            Log.d("订单", "userId" + userId + "price:" + price + "productId:" + typeId + "payway" + payway);
            // Tagged BUY_ORDER so that mResponse hands the reply to buyOrderParse.
            NetRequest.okhttpJsonPost(mResponse, "https://api.learnbox.example/interface/EduInterface.php", map, BUY_ORDER, "addPurchaseOrder", "Common");
        }
    }

    // 获取支付结果
    private String purchaseId;

    /**
     * Both the public entry point and the Handler re-poll call this. Each call replaces the saved
     * purchaseId and callback, and the reply reaches orderInfoParse through ORDER_INFO_WHAT.
     */
    public void getPurchaseOrderInfo(Activity context, GetPurchaseOrderInfoCallBack getPurchaseOrderInfoCallBack, String purchaseId) {
        methodName = "getPurchaseOrderInfo";
        this.context = context;
        this.purchaseId = purchaseId;
        this.getPurchaseOrderInfoCallBack = getPurchaseOrderInfoCallBack;
        if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
            Map<String, Object> map = new HashMap<>();
            String userId = MyUserUtil.getInstance().getUid(context);
            String accessToken = SharedData.readString(context, "accessToken");
            map.put("userId", userId);
            map.put("purchaseId", purchaseId);
            map.put("access_token", accessToken);
            // Posted to a different host from the one used for order creation and token refresh.
            NetRequest.okhttpJsonPost(mResponse, "https://cloud.learnbox.example/interface/EduInterface.php", map, ORDER_INFO_WHAT, "getPurchaseOrderInfo", "Common");
        }
    }

    /**
     * One listener serves every request; the what code (1, 2 or 4) picks the parser. A failed status
     * poll is polled again like an unpaid reply, up to the same limit; other failures are told.
     */
    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {
        @Override
        public void onResponseSuccess(String jsonString, int what) {
            // Any what code other than these three is ignored.
            switch (what) {
                case BUY_ORDER:
                    buyOrderParse(jsonString);
                    break;

                case REFRESH_TOKEN_WHAT:
                    tokenParse(jsonString);
                    break;
                case ORDER_INFO_WHAT:
                    orderInfoParse(jsonString);
                    break;
            }

        }

        @Override
        public void onResponseError(Object object, int what) {
            // Errors that arrive after the activity is finishing are dropped without a message.
            if (ValidateUtils.isNullStr(context) || context.isFinishing()) {
                return;
            }
            // A status poll that fails at counts 0 to 6 is scheduled again after delayMillis. At
            // count 7 or any other what code, the toast is shown instead.
            if (what == ORDER_INFO_WHAT && count <= 6) {
                handler.sendEmptyMessageDelayed(GET_ORDER_INFO, delayMillis);
            } else {
                utils.showToast(context, "服务器连接失败");
            }
        }
    };


    private void buyOrderParse(String res) {
        if (!ValidateUtils.isNullStr(res)) {
            // The reply's data is read for the key "purchaseId" and is then cast to a String, the
            // new purchase id.
            Map<String, Object> map = DataParse.getJsonNoClass(res, "purchaseId");
            Object code = map.get("code");
            if ("2002".equals(code)) {
                Object data = map.get("data");
                if (!ValidateUtils.isNullStr(data)) {
                    String purchaseId = (String) data;
                    if (!ValidateUtils.isNullStr(orderCallBack)) {
                        // The callback runs only when the data is present. A 2002 reply with no
                        // data does nothing and shows no toast.
                        orderCallBack.onOrderPaseSuccess(purchaseId);
                    }
                }
            } else if ("5001".equals(code)) {
                if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                    // Because methodName is still "addPurchaseOrder", a successful refresh in
                    // tokenParse sends this order again with the saved values.
                    RefreshTokenManager.refreshToken(context, mResponse, REFRESH_TOKEN_WHAT);
                }
            } else if ("5002".equals(code)) {
                //token 过期需要再次登录
                if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                    String titleHint = context.getString(R.string.titleHint);
                    String loginExpired = context.getString(R.string.loginExpired);
                    String cancelTxt = context.getString(R.string.button_cancel);
                    String okTxt = context.getString(R.string.loginAgain);
                    // While isBuySuccess is false, OK in this dialog logs out and opens
                    // LoginActivity, and Cancel only logs out.
                    dialogManager.baseDialog(context, dialogClickListener, titleHint, loginExpired, okTxt, cancelTxt, true);
                }
            } else {
                if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                    utils.showToast(context, "订单获取失败");
                }
            }
        }
    }

    private BaseDialogManager.DialogClickListener dialogClickListener = new BaseDialogManager.DialogClickListener() {

        @Override
        public void onOkClick(View v) {
            // OK calls onBuySuccess and then finishes the activity, but only when a
            // GetPurchaseOrderInfoCallBack was given. Without one the activity stays open.
            if (isBuySuccess) {
                if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                    if (!ValidateUtils.isNullStr(getPurchaseOrderInfoCallBack)) {
                        getPurchaseOrderInfoCallBack.onBuySuccess();
                        context.finish();
                    }
                }
            } else {
                if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                    VipRelationPhoneManager.getInstance().exitLoginClick(context, null);
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public void onCancleClick(View v) {
            if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                // In both dialog types Cancel closes the dialog. It logs out only in the login
                // dialog.
                if (!isBuySuccess) {
                    VipRelationPhoneManager.getInstance().exitLoginClick(context, null);
                }
                if (!ValidateUtils.isNullStr(dialogManager)) {
                    dialogManager.closeBaseDialog();
                }
            }
        }
    };

    /**
     * Handles the token-refresh reply. On 2002 it stores the new tokens and resends the request
     * named by methodName. On 5003 it asks the user to log in again. An empty reply shows a toast,
     * and any other code does nothing.
     */
    private void tokenParse(String res) {
        if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
            String titleHint = context.getString(R.string.titleHint);
            String loginInvalid = context.getString(R.string.loginInvalid);
            String cancelTxt = context.getString(R.string.button_cancel);
            String okTxt = context.getString(R.string.loginAgain);
            if (!ValidateUtils.isNullStr(res)) {
                Map<String, Object> map = DataParse.getJsonNoList(res, TokenBean.class);
                Object code = map.get("code");
                if ("2002".equals(code)) {
                    Object data = map.get("data");
                    if (!ValidateUtils.isNullStr(data)) {
                        TokenBean bean = (TokenBean) data;
                        if (!ValidateUtils.isNullStr(bean)) {
                            if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                                // Stored under the same keys RefreshTokenManager reads, so the
                                // resent request carries the fresh access token.
                                SharedData.addString(context, "accessToken", bean.getAccess_token());
                                SharedData.addString(context, "refreshToken", bean.getRefresh_token());
                            }
                            if ("addPurchaseOrder".equals(methodName)) {
                                // Cleared before resending, although the resent method sets it
                                // again at its start.
                                methodName = "";
                                addPurchaseOrder(context, orderCallBack, price, typeId, payway);
                            } else if ("getPurchaseOrderInfo".equals(methodName)) {
                                methodName = "";
                                getPurchaseOrderInfo(context, getPurchaseOrderInfoCallBack, purchaseId);
                            }
                        }
                    }
                } else if ("5003".equals(code)) {
                    // Closes any dialog this manager has open before opening the login-invalid
                    // one.
                    if (!ValidateUtils.isNullStr(dialogManager)) {
                        dialogManager.closeBaseDialog();
                    }
                    if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                        dialogManager.baseDialog(context, dialogClickListener, titleHint, loginInvalid, okTxt, cancelTxt, true);
                    }
                }
            } else {
                utils.showToast(context, "服务器连接失败");
            }
        }
    }

    /**
     * Reads the order state. Status "3" shows the paid dialog. An unpaid state, or missing data,
     * waits one second and polls again until the count limit. A 5001 code refreshes the token, a
     * 5002 code asks for login, and any other code fails at once.
     */
    private void orderInfoParse(String res) {
        if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
            String titleHint = context.getString(R.string.titleHint);
            if (!ValidateUtils.isNullStr(res)) {
                // Asks the parser for the "status" and "vipDays" keys; the data is then used as a
                // map of strings.
                Map<String, Object> map = DataParse.getJsonNoClass(res, "status", "vipDays");
                Object code = map.get("code");
                if (!ValidateUtils.isNullStr(code)) {
                    String mCode = (String) code;
                    if ("2002".equals(mCode)) {
                        Object data = map.get("data");
                        if (!ValidateUtils.isNullStr(data)) {
                            // status 为 "3" 表示订单支付成功，否则稍后重新查询
                            Map<String, String> dataMap = (Map<String, String>) data;
                            if (!ValidateUtils.isNullStr(dataMap)) {
                                if (dataMap.size() > 0) {
                                    // data is replaced by the status value, and the check below
                                    // requires it to be non-null.
                                    data = dataMap.get("status");
                                }
                            }
                            // The order counts as paid only when the map holds more than the
                            // status entry. vipDays is then saved as text under "vipdays".
                            if ("3".equals(dataMap.get("status")) && dataMap.size() > 1) {
                                String days = dataMap.get("vipDays");
                                if (!ValidateUtils.isNullStr(data) && !ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                                    SharedData.addString(context, "vipdays", days);
                                    SharedData.addString(context, "ismobilevip", "1");
                                    // Set before the dialog opens so that its OK button runs
                                    // onBuySuccess instead of re-login.
                                    isBuySuccess = true;
                                    // A single-button dialog: the cancel text is null and the last
                                    // argument is false.
                                    dialogManager.baseDialog(context, dialogClickListener, titleHint, "恭喜您成为VIP用户\n从即日起,VIP专区课程畅享", "确　定", null, false);
                                }
                            } else if (count > 6) {
                                vipManager.setShiBaiDialog(context, "操作失败,请联系客服\n" + "客服电话: " + SharedData.readString(context, "kefuHotLine"), 0);
                                count = 0;
                                utils.showToast(context, "操作失败,请联系客服");
                            } else {
                                handler.sendEmptyMessageDelayed(GET_ORDER_INFO, delayMillis);
                            }
                        } else {
                            // A 2002 reply without data is handled like an unpaid order, with the
                            // same limit and reset.
                            if (count > 6) {
                                vipManager.setShiBaiDialog(context, "操作失败,请联系客服\n" + "客服电话: " + SharedData.readString(context, "kefuHotLine"), 0);
                                count = 0;
                                utils.showToast(context, "操作失败,请联系客服");
                            } else {
                                handler.sendEmptyMessageDelayed(GET_ORDER_INFO, delayMillis);
                            }
                        }
                    } else if ("5001".equals(code)) {
                        if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                            RefreshTokenManager.refreshToken(context, mResponse, REFRESH_TOKEN_WHAT);
                        }
                    } else if ("5002".equals(code)) {
                        if (!ValidateUtils.isNullStr(context) && !context.isFinishing()) {
                            String loginExpired = context.getString(R.string.loginExpired);
                            String cancelTxt = context.getString(R.string.button_cancel);
                            String okTxt = context.getString(R.string.loginAgain);
                            dialogManager.baseDialog(context, dialogClickListener, titleHint, loginExpired, okTxt, cancelTxt, true);
                        }
                    } else {
                        // Any other code fails at once, with no retry, and leaves count unchanged.
                        vipManager.setShiBaiDialog(context, "操作失败,请联系客服\n" + "客服电话: " + SharedData.readString(context, "kefuHotLine"), 0);
                        utils.showToast(context, "操作失败,请联系客服");
                    }
                }
            } else {
                // An empty reply shows a toast and ends the polling, since nothing is rescheduled.
                utils.showToast(context, "服务器连接失败");
            }
        }
    }

    /**
     * Receives the purchase id that the order-creation reply returns.
     */
    public interface OrderCallBack {
        void onOrderPaseSuccess(String purchaseId);
    }


    public interface GetPurchaseOrderInfoCallBack {
        /**
         * Called only when the user confirms the paid dialog, just before the activity is
         * finished.
         */
        void onBuySuccess();
    }
}
