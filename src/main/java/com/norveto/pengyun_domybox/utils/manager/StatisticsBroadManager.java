/*
 * Keeps one shared StatisticsBroadManager and registers a given StatisticsBroad receiver for the
 * single action in HOME_ACTION. The caller supplies both the context and the receiver.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.utils.broadcastreceiver.StatisticsBroad;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StatisticsBroadManager {
    private static StatisticsBroadManager statisticsBroadManager;
    private static Lock lock = new ReentrantLock();
    /**
     * The constructor is public, so instances outside getInstance can also be made.
     */
    public StatisticsBroadManager() {}
    /**
     * Checks for null again after taking the lock so that threads which raced past the first check
     * create only one instance.
     */
    public static StatisticsBroadManager getInstance() {
        if (statisticsBroadManager == null) {
            lock.lock();
            if (statisticsBroadManager == null) {
                statisticsBroadManager = new StatisticsBroadManager();
            }
            lock.unlock();
        }
        return statisticsBroadManager;
    }

    private final String HOME_ACTION = "com.hiveview.cloudscreen.Action.HOME_CODE";

    /**
     * Does nothing when the context or receiver check fails. Otherwise it registers the receiver
     * with the given context and logs that context's class name.
     */
    public void registerBroad(Context context, StatisticsBroad statisticsBroad) {
        if (!ValidateUtils.isNullStr(context) && !ValidateUtils.isNullStr(statisticsBroad)) {
            Log.e("XRG", "注册广播____" + context.getClass().getSimpleName());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HOME_ACTION);
            context.registerReceiver(statisticsBroad, intentFilter);
        }
    }
}
