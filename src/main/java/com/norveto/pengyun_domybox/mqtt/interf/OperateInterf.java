package com.norveto.pengyun_domybox.mqtt.interf;

import java.beans.PropertyChangeListener;

/**
 * mqtt操作接口
 */
public interface OperateInterf 
{
	/**
	 * 连接mqtt服务
	 */
	public void operateConnect();

	/**
	 * 连接mqtt服务，并订阅主题
	 * @param topic 要被订阅的主题
	 * @param changeListener 订阅主题返回信息的监听
	 */
	public void operateConnectTopic(String topic, final PropertyChangeListener changeListener);

	/**
	 * 取消订阅主题
	 * @param topic 要取消订阅的主题
	 */
	public void unsubscribe(String topic);
}
