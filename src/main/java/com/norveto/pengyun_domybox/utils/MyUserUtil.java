/*
 * Reads the signed-in user's stored values from SharedData under fixed keys. A missing user id,
 * grade id or identity id gives "0", while the access and refresh tokens are returned as stored.
 * getInstance keeps one shared instance, though the public constructor still allows others. Login
 * is judged from two stored values together.
 */
package com.norveto.pengyun_domybox.utils;

import android.content.Context;

import com.norveto.pengyun_domybox.utils.data.SharedData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyUserUtil extends MyUtils {

    private static volatile MyUserUtil userUtil = null;
    private static Lock lock = new ReentrantLock();
    /**
     * Used only for the mobile number check in isMobileLogin.
     */
    private MyUtils util = MyUtils.getInstance();

    public MyUserUtil() {

    }

    /**
     * Double-checked creation under a lock; userUtil is volatile, so the unlocked check sees a
     * fully built instance.
     */
    public static MyUserUtil getInstance() {
        if (ValidateUtils.isNullStr(userUtil)) {
            lock.lock();
            if (ValidateUtils.isNullStr(userUtil)) {
                userUtil = new MyUserUtil();
            }
            lock.unlock();
        }
        return userUtil;
    }

    /**
     * 获取用户ID,如果没有则默认为0
     */
    public String getUid(Context context) {
        String uid = SharedData.readString(context, "mobileuserId");
        if (ValidateUtils.isNullStr(uid)) {
            uid = "0";
        }
        return uid;
    }

    /**
     * 获取用户年级ID，如果没有则默认为0
     */
    public String getIdentityId(Context context) {
        String id = SharedData.readString(context, "gradeid");
        if (ValidateUtils.isNullStr(id) || "0".equals(id)) {
            id = "0";
        }
        return id;
    }

    /**
     * Reads the identityid key, unlike getIdentityId, which reads gradeid; a missing or "0" value
     * gives "0".
     */
    public String getParentIdentityId(Context context) {
        String pid = SharedData.readString(context, "identityid");
        if (ValidateUtils.isNullStr(pid) || "0".equals(pid)) {
            pid = "0";
        }
        return pid;
    }

    /**
     * 判断用户是否登录
     */
    public boolean isMobileLogin(Context context) {
        boolean isLogin = false;
        if (!ValidateUtils.isNullStr(context)) {
            String mobile = SharedData.readString(context, "mobile");
            String mobileUserId = SharedData.readString(context, "mobileuserId");
            // Both are needed: a valid mobile number and a user id other than "0"; a missing
            // mobileuserId counts as "0", as in getUid.
            isLogin = util.isMobileNO(mobile) && !ValidateUtils.isNullStr(mobileUserId) && !"0".equals(mobileUserId);
        }
        return isLogin;
    }

    /**
     * Returns whatever is stored under accessToken, without the "0" default that the id getters
     * apply.
     */
    public String getAccessToken(Context context) {
        return SharedData.readString(context, "accessToken");
    }

    public String getRefreshToken(Context context) {
        return SharedData.readString(context, "refreshToken");
    }
}
