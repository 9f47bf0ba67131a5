/*
 * Wraps a paho MqttAsyncClient that keeps its state in memory only, and reposts every callback it
 * delivers onto the main thread through one Handler. This covers arriving messages, connection
 * loss, delivery and action results. Callers set a callback, then connect and subscribe with
 * listeners that run on the main thread.
 */
package com.norveto.pengyun_domybox.mqtt.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * mqtt客户端: paho的异步客户端, 回调都转到主线程
 */
public class MqttClientAndroidService {
    private MqttAsyncClient client;
    /**
     * Bound to the main Looper, so each reposted callback runs on the UI thread in the order it
     * was posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MqttClientAndroidService(Context context, String serverUri, String clientId) {
        try {
            // MemoryPersistence keeps in-flight QoS state in memory only, so that state is lost if
            // the process dies.
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // A bad server URI or client id comes out as an unchecked exception from the
            // constructor.
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setCallback(final MqttCallback callback) {
        // paho calls these methods on its own thread. Each one is reposted so that the wrapped
        // callback runs on the main thread instead.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(final Throwable cause) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.connectionLost(cause);
                    }
                });
            }

            @Override
            public void messageArrived(final String topic, final MqttMessage message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Catching here keeps an exception thrown by the wrapped callback from
                        // escaping the posted Runnable on the main thread. The message is then
                        // only logged.
                        try {
                            callback.messageArrived(topic, message);
                        } catch (Exception e) {
                            Log.e("MqttClientAndroidService", "messageArrived " + topic, e);
                        }
                    }
                });
            }

            @Override
            public void deliveryComplete(final IMqttDeliveryToken token) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliveryComplete(token);
                    }
                });
            }
        });
    }

    public void connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) throws MqttException {
        // The listener is wrapped so that onSuccess and onFailure also run on the main thread.
        client.connect(options, userContext, onMain(listener));
    }

    public void subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) throws MqttException {
        client.subscribe(topic, qos, userContext, onMain(listener));
    }

    /**
     * Called without a listener, so the result of the unsubscribe is not reported back.
     */
    public void unsubscribe(String topic) throws MqttException {
        client.unsubscribe(topic);
    }

    /**
     * paho disconnects asynchronously, so this returns before the disconnect has completed.
     */
    public void disconnect() throws MqttException {
        client.disconnect();
    }

    /**
     * Builds an adapter that reposts both results to the main Handler. The token and exception are
     * captured as final so that the Runnables can reach them.
     */
    private IMqttActionListener onMain(final IMqttActionListener listener) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(final IMqttToken token) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(token);
                    }
                });
            }

            @Override
            public void onFailure(final IMqttToken token, final Throwable exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(token, exception);
                    }
                });
            }
        };
    }
}
