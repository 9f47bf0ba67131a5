/*
 * Loads the signed-in user's profile at startup and keeps the stored account state in step with
 * the server. initWork posts the saved access token. On code "2002" the callback saves the VIP
 * flag, VIP days, mobile and user id, and passes days and mobile to VipRelationPhoneManager. Code
 * "5001" starts a token refresh; a refreshed token is saved and initWork runs again. Code "5002"
 * on the profile reply or "5003" on the refresh reply logs the user out with a toast.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.content.Context;

import com.norveto.pengyun_domybox.bean.TokenBean;
import com.norveto.pengyun_domybox.bean.UserBean;
import com.norveto.pengyun_domybox.utils.MyUtils;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.data.SharedData;
import com.norveto.pengyun_domybox.utils.net.NetRequest;
import com.norveto.pengyun_domybox.utils.parse.DataParse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 初始化服务工具类
 */

public class InitWorkManager {
    private static Lock lock = new ReentrantLock();
    /**
     * Stored by initWork and used later by the shared callback, which has no other way to reach a
     * context.
     */
    private Context context;
    private MyUtils utils = MyUtils.getInstance();

    /**
     * Single shared instance, created lazily by getInstance.
     */
    public static InitWorkManager initWorkManager = null;

    public InitWorkManager() {

    }

    /**
     * Checks again under the lock so that concurrent first calls still create only one instance.
     */
    public static InitWorkManager getInstance() {
        if (ValidateUtils.isNullStr(initWorkManager)) {
            lock.lock();
            if (ValidateUtils.isNullStr(initWorkManager)) {
                initWorkManager = new InitWorkManager();
            }
            lock.unlock();
        }
        return initWorkManager;
    }

    // 个人中心
    private final int PROFILE_WHAT = 1;
    // 刷新token
    private final int REFRESH_TOKEN_WHAT = 2;

    /**
     * Does nothing without a context or a saved access token, so a signed-out device makes no
     * request.
     */
    public void initWork(Context c) {
        if (!ValidateUtils.isNullStr(c)) {
            context = c;
            // 获取ACCESS_TOKEN
            String accessToken = SharedData.readString(c, "accessToken");
            if (!ValidateUtils.isNullStr(accessToken)) {
                // 获取个人中心接口
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("access_token", accessToken);

                NetRequest.okhttpJsonPost(mResponse, "https://api.service.example/interface/EduInterface.php", map,
                        PROFILE_WHAT, "profile", "User");
            }
        }
    }

    private NetRequest.ResponseBack mResponse = new NetRequest.ResponseBack() {

        @Override
        public void onResponseSuccess(String res, int what) {
            // The one callback serves both the profile and the token-refresh requests, and the
            // request code picks which reply is being handled.
            switch (what) {
                case PROFILE_WHAT:
                    if (!ValidateUtils.isNullStr(res)) {
                        Map<String, Object> contentMap = DataParse.getJsonNoList(res, UserBean.class);
                        Object object = contentMap.get("code");
                        if (!ValidateUtils.isNullStr(object)) {
                            if ("2002".equals(object)) {
                                object = contentMap.get("data");
                                if (!ValidateUtils.isNullStr(object)) {
                                    UserBean bean = (UserBean) object;
                                    if (!ValidateUtils.isNullStr(bean)) {
                                        // 储存用户是否为VIP
                                        String isVip = bean.getIsVip();
                                        // Any value other than "1", including a missing one, is
                                        // stored as "0".
                                        if ("1".equals(isVip)) {
                                            SharedData.addString(context, "ismobilevip", "1");
                                        } else {
                                            SharedData.addString(context, "ismobilevip", "0");
                                        }
                                        // 储存VIP天数
                                        String vipdays = bean.getVipDays();
                                        SharedData.addString(context, "vipdays", vipdays);
                                        // 保存用户的手机号
                                        String mobile = bean.getMobile();
                                        SharedData.addString(context, "mobile", mobile);
                                        SharedData.addString(context, "mobileuserId", bean.getUserId());
                                        VipRelationPhoneManager.getInstance().updateUserActivityInfo(vipdays, mobile);
                                    }
                                }
                            } else if ("5001".equals(object)) {
                                // Reuses this same callback, so the refresh reply comes back under
                                // REFRESH_TOKEN_WHAT.
                                RefreshTokenManager.refreshToken(context, mResponse, REFRESH_TOKEN_WHAT);
                            } else if ("5002".equals(object)) {
                                // 退出登录
                                if (!ValidateUtils.isNullStr(context)) {
                                    // This is the "5002" case: the account is reported as in use
                                    // on another box, so local login is cleared and the user is
                                    // told to sign in again.
                                    VipRelationPhoneManager.getInstance().exitLoginClick(context, null);
                                    utils.showToast(context.getApplicationContext(), "您的手机号已在其它盒子登录，请重新登录");
                                }
                            }
                        }
                    }
                    break;
                case REFRESH_TOKEN_WHAT:
                    if (!ValidateUtils.isNullStr(res)) {
                        Map<String, Object> map = DataParse.getJsonNoList(res, TokenBean.class);
                        Object object = map.get("code");
                        if ("2002".equals(object)) {
                            object = map.get("data");
                            if (!ValidateUtils.isNullStr(object)) {
                                TokenBean bean = (TokenBean) object;
                                if (!ValidateUtils.isNullStr(bean)) {
                                    if (!ValidateUtils.isNullStr(context)) {
                                        SharedData.addString(context, "accessToken", bean.getAccess_token());
                                        SharedData.addString(context, "refreshToken", bean.getRefresh_token());
                                        // Repeats the profile request with the new token. If the
                                        // server answers "5001" again, another refresh follows, so
                                        // this cycle continues as long as both replies keep coming
                                        // back that way.
                                        initWork(context);
                                    }
                                }
                            }
                        } else if ("5003".equals(object)) {
                            // 退出登录
                            VipRelationPhoneManager.getInstance().exitLoginClick(context, null);
                            // Unlike the "5002" branch, this one does not check the context for
                            // null before using it.
                            utils.showToast(context, "登录已过期，请重新登录");
                        }
                    }
                    break;
            }
        }

        // Network failures are ignored: stored values stay as they were and no retry is made.
        @Override
        public void onResponseError(Object object, int what) {

        }
    };
}
