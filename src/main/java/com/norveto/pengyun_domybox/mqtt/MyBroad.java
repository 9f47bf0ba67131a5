/*
 * Forwards the text in each received broadcast's message extra to a Handler, as a Message carrying
 * the given what code. The page then handles it on that Handler's thread.
 */
package com.norveto.pengyun_domybox.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 接收mqtt消息广播, 把消息内容交给页面的Handler
 */
public class MyBroad extends BroadcastReceiver {
    private Handler handler;
    private int what;

    public MyBroad(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Message obj is null when the Intent has no message extra.
        handler.obtainMessage(what, intent.getStringExtra("message")).sendToTarget();
    }
}
