/*
 * Pairs a connection handle with its MqttClientAndroidService client and tracks a ConnectionStatus
 * that starts at DISCONNECTED. Each status change is announced to registered
 * PropertyChangeListeners under the property name connectionStatus. ActionListener and
 * MqttCallbackHandler look a Connection up in Connections and call changeConnectionStatus, and
 * listeners such as ChangeListener then receive the old and new values.
 */
package com.norveto.pengyun_domybox.mqtt;

import android.content.Context;

import com.norveto.pengyun_domybox.mqtt.server.MqttClientAndroidService;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * 一个mqtt连接: 客户端、连接状态和状态监听
 */
public class Connection {
    public enum ConnectionStatus { CONNECTING, CONNECTED, DISCONNECTED, ERROR }

    private String clientHandle;
    private MqttClientAndroidService client;
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private MqttConnectOptions conOpt;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Only the handle and the client are stored; clientId, server, port and context are not kept.
     */
    public Connection(String clientHandle, String clientId, String server, int port, Context context, MqttClientAndroidService client) {
        this.clientHandle = clientHandle;
        this.client = client;
    }

    public String handle() {
        return clientHandle;
    }

    public MqttClientAndroidService getClient() {
        return client;
    }

    public boolean isConnected() {
        // Asks the underlying paho client directly, so the answer can differ from the tracked
        // status field.
        return client.isConnected();
    }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        ConnectionStatus old = status;
        status = connectionStatus;
        // PropertyChangeSupport does not fire when the old and new values are equal and non-null,
        // so setting the same status twice notifies no one.
        changeSupport.firePropertyChange("connectionStatus", old, status);
    }

    public void addConnectionOptions(MqttConnectOptions connectOptions) {
        conOpt = connectOptions;
    }

    public void registerChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
