/*
 * Logs each property change fired by a Connection, tagged with the connection handle, the property
 * name and the new value, and takes no other action.
 */
package com.norveto.pengyun_domybox.mqtt;

import android.content.Context;
import android.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 页面对mqtt连接状态变化的监听
 */
public class ChangeListener implements PropertyChangeListener {
    private String clientHandle;

    /**
     * The context is accepted but not kept; only the handle is stored, for the log line.
     */
    public ChangeListener(Context context, String clientHandle) {
        this.clientHandle = clientHandle;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        Log.i("ChangeListener", clientHandle + " " + event.getPropertyName() + ": " + event.getNewValue());
    }
}
