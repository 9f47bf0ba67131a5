/*
 * Turns each received broadcast into a Handler message: it takes OtherConstant.mRandom, clears
 * that field so the value is passed on once, and sends it as obj with the what code given at
 * construction; a second broadcast before mRandom is set again sends null.
 */
package com.norveto.pengyun_domybox.utils.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norveto.pengyun_domybox.config.OtherConstant;

public class StatisticsBroad extends BroadcastReceiver {

    private Handler handler = null;
    private int what = 0;
    public StatisticsBroad(Handler handler, int what){
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String random = OtherConstant.mRandom;
        OtherConstant.mRandom = null;
        Message message = new Message();
        message.obj = random;
        message.what = what;
        handler.sendMessage(message);
    }
}
