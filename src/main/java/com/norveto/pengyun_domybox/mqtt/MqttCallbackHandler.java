/*
 * Turns MQTT client events into app actions. A lost connection marks the registered Connection
 * DISCONNECTED, and each arriving message is decoded as UTF-8 and sent as a broadcast whose
 * message extra MyBroad passes on to a Handler.
 */
package com.norveto.pengyun_domybox.mqtt;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 收到的mqtt消息以广播发给页面(MyBroad)
 */
public class MqttCallbackHandler implements MqttCallback {
    private Context context;
    private String clientHandle;

    public MqttCallbackHandler(Context context, String clientHandle) {
        this.context = context;
        this.clientHandle = clientHandle;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Connection connection = Connections.getInstance().getConnection(clientHandle);
        // The handle may no longer be registered, so a missing connection is skipped.
        if (connection != null) {
            connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Receivers must register for this exact action string to get messages. The topic is not
        // put into the Intent, so a receiver cannot tell topics apart.
        Intent intent = new Intent("org.crazyit.action.UPDATE_ACTION");
        intent.putExtra("message", new String(message.getPayload(), StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // 本应用不发布消息
    }
}
