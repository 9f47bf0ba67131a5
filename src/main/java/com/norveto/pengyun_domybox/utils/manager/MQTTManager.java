/*
 * Manages one MQTT connection for a page and the broadcast receiver that relays its updates.
 * setMQTT either builds a new OperateMQTTProxy in Config.operate and connects, or reuses the
 * connected proxy to subscribe to the new topic. closePageMQTT unsubscribes, disconnects and drops
 * the connection from Connections, so the next setMQTT connects from scratch. The topic, the isRun
 * flag and the proxy are static values shared with the rest of the MQTT code.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.norveto.pengyun_domybox.config.MqttConstant;
import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.mqtt.ChangeListener;
import com.norveto.pengyun_domybox.mqtt.Config;
import com.norveto.pengyun_domybox.mqtt.Connection;
import com.norveto.pengyun_domybox.mqtt.Connections;
import com.norveto.pengyun_domybox.mqtt.MyBroad;
import com.norveto.pengyun_domybox.mqtt.bean.MqttNetConstantBean;
import com.norveto.pengyun_domybox.mqtt.utils.OperateMQTTProxy;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.MqttException;

public class MQTTManager {
    private static Lock lock = new ReentrantLock();
    /**
     * Single shared instance, created lazily in getInstance.
     */
    public static MQTTManager mqttManager = null;
    // 上下文
    private Context context = null;

    /**
     * Checks again under the lock so that concurrent first calls still create one instance.
     */
    public static MQTTManager getInstance() {
        if (ValidateUtils.isNullStr(mqttManager)) {
            lock.lock();
            if (ValidateUtils.isNullStr(mqttManager)) {
                mqttManager = new MQTTManager();
            }
            lock.unlock();
        }
        return mqttManager;
    }

    /**
     * 设置MQTT
     *
     * @param changeListener
     * @param c
     * @param topic
     */
    public ChangeListener setMQTT(ChangeListener changeListener, Context c, String topic) {
        context = c.getApplicationContext();
        // Saved globally before connecting, because both the proxy and closePageMQTT read the
        // topic from MqttConstant.
        MqttConstant.topic = topic;

        // 标记MQTT运行
        OtherConstant.isRun = true;

        ChangeListener listener = null;
        // There are three cases: no registered connection builds one through initMQTTNotice; a
        // registered but disconnected connection gets a new proxy; a live connection only
        // subscribes this topic. The first two cast c to Activity, so c must be one there.
        Connection connection = Connections.getInstance().getConnection(MqttConstant.clientHandle);
        if (connection == null) {
            listener = initMQTTNotice(changeListener, c);
        } else {
            listener = new ChangeListener(c, MqttConstant.clientHandle);
            if (!connection.isConnected()) {
                MqttNetConstantBean bean = MqttNetConstantBean.getInstance();
                Config.operate = new OperateMQTTProxy(bean, ((Activity) c).getApplication(), listener, MqttConstant.topic);
                Config.operate.operateConnect();
            } else {
                Config.operate.operateConnectTopic(MqttConstant.topic, listener);
            }
        }
        return listener;
    }

    /**
     * 初始化MQTT
     *
     * @param changeListener
     * @param c
     */
    public ChangeListener initMQTTNotice(ChangeListener changeListener, Context c) {
        context = c.getApplicationContext();
        ChangeListener listener = new ChangeListener(c, MqttConstant.clientHandle);
        MqttNetConstantBean bean = MqttNetConstantBean.getInstance();
        // Replaces any earlier proxy in Config.operate, which the other methods then use.
        Config.operate = new OperateMQTTProxy(bean, ((Activity) c).getApplication(), listener, MqttConstant.topic);
        Config.operate.operateConnect();
        return listener;
    }

    /**
     * 页面关闭时对MQTT的整理
     *
     * @param listener
     */
    public ChangeListener closePageMQTT(ChangeListener listener) {
        // 标记MQTT停止运行
        OtherConstant.isRun = false;
        // Returns null once cleanup has run; if there is no connection or no listener, the passed
        // listener is returned unchanged and the MQTT state is left as is, apart from isRun.
        Connection connection = Connections.getInstance().getConnection(MqttConstant.clientHandle);
        // 判断connection是否为空
        if (connection != null && listener != null) {
            // 取消订阅主题
            Config.operate.unsubscribe(MqttConstant.topic);
            // 移除监听
            connection.removeChangeListener(listener);
            // 当mqtt客户端连接成功的时候，断开mqtt客户端的连接
            try {
                if (connection.isConnected()) {
                    connection.getClient().disconnect();
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
            // 清除客户端连接名
            Connections.getInstance().getConnections().remove(MqttConstant.clientHandle);
            listener = null;
        }
        return listener;
    }

    /**
     * 打开MQTTbroad
     *
     * @param c
     * @param myBroad
     * @param handler
     */
    public MyBroad openBroad(Context c, MyBroad myBroad, Handler handler, int what) {
        // Reuses the caller's receiver if one is given; otherwise it creates one that forwards
        // updates to the handler under what.
        if (myBroad == null) {
            myBroad = new MyBroad(handler, what);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.crazyit.action.UPDATE_ACTION");
        // Registered on the application context, so closeBroad must unregister the same instance
        // through the application context too.
        c.getApplicationContext().registerReceiver(myBroad, intentFilter);
        return myBroad;
    }

    /**
     * 关闭MQTTbroad
     *
     * @param c
     * @param myBroad
     * @return
     */
    public MyBroad closeBroad(Context c, MyBroad myBroad) {
        // Returns null after unregistering, so the caller can store the result and openBroad will
        // build a new receiver next time.
        if (myBroad != null) {
            c.getApplicationContext().unregisterReceiver(myBroad);
            myBroad = null;
        }
        return myBroad;
    }
}
