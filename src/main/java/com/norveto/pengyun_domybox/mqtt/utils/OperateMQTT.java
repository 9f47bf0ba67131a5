/*
 * Connects an Android MQTT client and keeps it subscribed to the topic given at construction.
 * operateConnect builds the client and a Connection, registers that Connection in Connections
 * under the handle uri+clientId, starts an asynchronous connect, and posts a check that runs 10
 * seconds later. If the client is connected at that check, it subscribes. If not, it starts a
 * thread that reconnects every 10 seconds and subscribes once connected. The thread runs while the
 * Connection exists, is not connected and OtherConstant.isRun is true. The check, the thread and
 * operateConnectTopic all look the Connection up through the clientHandle that operateConnect
 * sets.
 */
package com.norveto.pengyun_domybox.mqtt.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norveto.pengyun_domybox.config.OtherConstant;
import com.norveto.pengyun_domybox.mqtt.ActionListener;
import com.norveto.pengyun_domybox.mqtt.Connection;
import com.norveto.pengyun_domybox.mqtt.Connections;
import com.norveto.pengyun_domybox.mqtt.MqttCallbackHandler;
import com.norveto.pengyun_domybox.mqtt.bean.MqttNetConstantBean;
import com.norveto.pengyun_domybox.mqtt.interf.OperateInterf;
import com.norveto.pengyun_domybox.mqtt.server.MqttClientAndroidService;
import com.norveto.pengyun_domybox.utils.ValidateUtils;

import java.beans.PropertyChangeListener;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * mqtt操作工具类
 */
public class OperateMQTT implements OperateInterf
{
	/**
	 * Supplies the uri, clientId, server and port that setConstants reads.
	 */
	private MqttNetConstantBean bean = null;
	private String topic = null;
	private Context context = null;
	/**
	 * One-element array holding the client id, passed to every connect ActionListener.
	 */
	private String[] actionArgs = null;
	/**
	 * The constructor topic in a one-element array, used by the automatic subscribe paths.
	 */
	String [] topics = null ;
	private Thread thread = null;
	
	/**************mqtt相关参数*******************/
	private String clientHandle = null;
	/**
	 * Replaced on each operateConnect call. Until then unsubscribe does nothing.
	 */
	private MqttClientAndroidService client = null;
	private PropertyChangeListener changeListener = null;
	/**************mqtt相关参数*******************/

	public OperateMQTT(MqttNetConstantBean bean, Context context, PropertyChangeListener changeListener, String topic)
	{
		this.bean = bean;
		this.context = context;
		this.changeListener = changeListener;
		this.topic = topic;
		this.topics = new String[]{topic};
	}

	/**
	 * 连接mqtt服务
	 */
	@Override
	public void operateConnect() 
	{
		setConstants();
		
		/*==========================发送消息检测mqtt是否连接成功====================================*/
		connectCheckHandler.sendEmptyMessageDelayed(1, 10000);  // 发送消息，10秒后检测
		/*==========================发送消息检测mqtt是否连接成功====================================*/
	}
	
	/**
	 * 	设置mqtt连接参数
	 */
	private void setConstants()
	{
		String uri = bean.getUri();
		final String clientId = bean.getClientId();
		String server = bean.getServer();
		int port = bean.getPort();
		
		System.out.println("uri:  "+uri+"  ,clientId:  "+clientId+"  ,server:  "+server+"  ,port:  "+port);
		
		actionArgs = new String[1];
		actionArgs[0] = clientId;
		
		client = new MqttClientAndroidService(context, uri, clientId);
		clientHandle = uri + clientId;
		Connection connection = new Connection(clientHandle, clientId, server, port, context, client);
	
		connection.registerChangeListener(changeListener);
		// add connection object to list
		Connections.getInstance().addConnection(connection);
		// The status is set before connecting so that registered listeners see CONNECTING first.
		connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);

		MqttConnectOptions conOpt = new MqttConnectOptions();
		// Asks the broker to keep the session and subscriptions across reconnects. Paho takes the
		// timeout and keep-alive in seconds.
		conOpt.setCleanSession(false);
		conOpt.setConnectionTimeout(1000);
		conOpt.setKeepAliveInterval(60);
		
	    ActionListener callback = new ActionListener(context, ActionListener.Action.CONNECT, clientHandle, actionArgs);

		// A will (an empty message) is set only for a non-empty topic; a null topic throws here.
		// Failures setting it go to the connect callback and connecting still goes ahead.
		if (!topic.equals(new String())) 
		{
			try 
			{
				conOpt.setWill(topic, new byte[0], 0, false);
			} 
			catch (Exception e) 
			{
				callback.onFailure(null, e);
			}
		} 

		// The callback is set before connecting so that messages arriving right after the connect
		// are handled.
		client.setCallback(new MqttCallbackHandler(context, clientHandle));

		connection.addConnectionOptions(conOpt);
		// connect client
		try 
		{
			// Returns at once, and success or failure reaches the callback. An MqttException here
			// is only logged, and any retry comes from the 10-second check.
			client.connect(conOpt, null, callback);
		} 
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
		}
	}
	
	/**
	 * 	连接mqtt
	 */
	private void connectAction() 
	{
		// Repeats the connect from setConstants on the existing client and Connection without
		// creating new ones or changing the status, so the reconnect thread keeps the same handle.
		MqttConnectOptions conOpt = new MqttConnectOptions();
		conOpt.setCleanSession(false);
		conOpt.setConnectionTimeout(1000);
		conOpt.setKeepAliveInterval(60);
		
	    ActionListener callback = new ActionListener(context, ActionListener.Action.CONNECT, clientHandle, actionArgs);

		if (!topic.equals(new String())) 
		{
			try 
			{
				conOpt.setWill(topic, new byte[0], 0, false);
			} 
			catch (Exception e) 
			{
				callback.onFailure(null, e);
			}
		} 

		client.setCallback(new MqttCallbackHandler(context, clientHandle));

		// connect client
		
		try 
		{
			client.connect(conOpt, null, callback);
		} 
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
		}
	}
	
	/**
	 * 设置订阅主题
	 * @param topic 主题名称
	 * @param topics 主题名称
	 */
	private void setConnect(String topic, String[] topics, PropertyChangeListener changeListener) 
	{
		
		System.out.println("changeListener是否为空:     "+(changeListener != null ? "不为空":"为空"));
		
		// The automatic paths pass null, which leaves the Connection's listeners unchanged.
		if(changeListener != null)
		{
			Connection connection = Connections.getInstance().getConnection(clientHandle);
			connection.registerChangeListener(changeListener);
		}
		
		try 
		{
			// Subscribes at QoS 0 asynchronously. The ActionListener receives the outcome along
			// with the topics array.
			Connections.getInstance().getConnection(clientHandle).getClient().subscribe(topic, 0, null, 
					new ActionListener(context, ActionListener.Action.SUBSCRIBE, clientHandle, topics));
		} 
		catch (MqttSecurityException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + topic + " the client with the handle " + clientHandle, e);
		} 
		catch (MqttException e) 
		{
			Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + topic + " the client with the handle " + clientHandle, e);
		}
	}
	
	/**
	 * 设置订阅主题
	 * @param topic 主题名称
	 * @param changeListener 订阅主题返回信息的监听
	 */
	@Override
	public void operateConnectTopic(String topic, final PropertyChangeListener changeListener) 
	{
		// Only this call's topic goes into the array, and the topics field stays as built by the
		// constructor.
		String [] topics = {topic};
		setConnect(topic, topics, changeListener);
	}

	/**
	 * 发送消息检测mqtt是否连接成功
	 */
	private Handler connectCheckHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Runs once per operateConnect. It does nothing unless operateConnect set the handle
			// and the Connection is registered.
			if(!ValidateUtils.isNullStr(clientHandle))
			{
				Connection connection = Connections.getInstance().getConnection(clientHandle);
				if(!ValidateUtils.isNullStr(connection))
				{
					System.out.println("是否连接成功       "+connection.isConnected());
					if(!connection.isConnected())
					{
						// Each run of this check while disconnected starts its own reconnect
						// thread.
						thread = new Thread(new ReconnectRunnable());
						thread.start();
					}
					else
					{
						setConnect(topic, topics, null);
					}
				}
			}
		}
	};

	/**
	 *  未连接时每10秒重新连接一次
	 */
	private class ReconnectRunnable implements Runnable
	{
		@Override
		public void run() 
		{
			// The loop ends when the handle or Connection is missing, when the connection is up,
			// or when OtherConstant.isRun turns false.
			while (!ValidateUtils.isNullStr(clientHandle) && !ValidateUtils.isNullStr(Connections.getInstance().getConnection(clientHandle)) && !Connections.getInstance().getConnection(clientHandle).isConnected()&&OtherConstant.isRun) {
				connectAction();
				System.out.println("线程中是否连接成功       "+Connections.getInstance().getConnection(clientHandle).isConnected());
				if (Connections.getInstance().getConnection(clientHandle).isConnected()) {
					setConnect(topic, topics, null);
				}else{
					try {
						// A connect that is still pending counts as not connected, so the loop
						// waits 10 seconds before the next attempt; one that completes meanwhile
						// subscribes here, as the loop then ends.
						Thread.sleep(10*1000);
					} catch (InterruptedException e) {
						// An interrupt does not stop the loop, and the connection check after it
						// still runs.
						e.printStackTrace();
					}
					if (Connections.getInstance().getConnection(clientHandle).isConnected()) {
						setConnect(topic, topics, null);
					}
				}
			}
		}
	}

	@Override
	public void unsubscribe(String topic) {
		try {
			// Before operateConnect the client is null, and the call does nothing. A failure is
			// only printed.
			if(client!=null)
				client.unsubscribe(topic);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
