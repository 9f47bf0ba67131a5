/*
 * Builds an OperateMQTT from the same constructor arguments and forwards each of the three
 * OperateInterf calls to it unchanged. All state and call-order rules come from that wrapped
 * object, including running operateConnect before the topic calls.
 */
package com.norveto.pengyun_domybox.mqtt.utils;

import android.content.Context;

import com.norveto.pengyun_domybox.mqtt.bean.MqttNetConstantBean;
import com.norveto.pengyun_domybox.mqtt.interf.OperateInterf;

import java.beans.PropertyChangeListener;

public class OperateMQTTProxy implements OperateInterf
{
	private OperateMQTT managerMqtt = null;
	
	public OperateMQTTProxy(MqttNetConstantBean bean, Context context, PropertyChangeListener changeListener, String topic)
	{
		managerMqtt = new OperateMQTT(bean, context, changeListener, topic);
	}

	@Override
	public void operateConnect() 
	{
		managerMqtt.operateConnect();
	}

	@Override
	public void operateConnectTopic(String topic,
			PropertyChangeListener changeListener) 
	{
		managerMqtt.operateConnectTopic(topic, changeListener);
	}

	@Override
	public void unsubscribe(String topic) {
		managerMqtt.unsubscribe(topic);
	}

}
