package com.norveto.pengyun_domybox.config;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;

/**
 * mqtt常量
 */
public class MqttConstant {
    // 当前页面订阅的主题
    public static String topic = null;
    // 本机客户端id
    public static String clientId = MqttAsyncClient.generateClientId();
    // 连接名, OperateMQTT以uri+clientId登记连接
    public static String clientHandle = "tcp://msg.server.example:1883" + clientId;
}
