/*
 * Receives the results of asynchronous MQTT connect and subscribe calls and logs each one together
 * with additionalArgs[0]. For a connect result, it also moves the matching Connection in the
 * Connections registry to CONNECTED or ERROR. Subscribe results are only logged.
 */
package com.norveto.pengyun_domybox.mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * mqtt连接、订阅结果的回调
 */
public class ActionListener implements IMqttActionListener {
    public enum Action { CONNECT, SUBSCRIBE }

    private Action action;
    private String clientHandle;
    /**
     * Must hold at least one element, because both callbacks read additionalArgs[0] and would
     * throw otherwise.
     */
    private String[] additionalArgs;

    /**
     * The Context argument is accepted but not kept.
     */
    public ActionListener(Context context, Action action, String clientHandle, String[] additionalArgs) {
        this.action = action;
        this.clientHandle = clientHandle;
        this.additionalArgs = additionalArgs;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Log.i("ActionListener", action + " 成功: " + additionalArgs[0]);
        // Only a connect result changes the connection status, so a failed subscribe leaves the
        // status as it was.
        if (action == Action.CONNECT) {
            setStatus(Connection.ConnectionStatus.CONNECTED);
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.e("ActionListener", action + " 失败: " + additionalArgs[0], exception);
        if (action == Action.CONNECT) {
            setStatus(Connection.ConnectionStatus.ERROR);
        }
    }

    private void setStatus(Connection.ConnectionStatus status) {
        // 页面关闭后连接已移除
        Connection connection = Connections.getInstance().getConnection(clientHandle);
        if (connection != null) {
            connection.changeConnectionStatus(status);
        }
    }
}
