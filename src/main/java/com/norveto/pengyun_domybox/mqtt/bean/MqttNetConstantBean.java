/*
 * Holds the MQTT connection settings (broker host, port, connection URI and client id) in one
 * shared instance that getInstance hands out. Each getInstance call writes the fixed broker values
 * and the current MqttConstant.clientId into that instance. Values changed through the setters
 * therefore last only until the next getInstance call.
 */
package com.norveto.pengyun_domybox.mqtt.bean;

import com.norveto.pengyun_domybox.config.MqttConstant;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * mqtt的网络连接参数实体类
 */
public class MqttNetConstantBean
{
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static MqttNetConstantBean bean = null;
	private static Lock lock = new ReentrantLock();

    private String server = null;
    private int port = 0;
    private String uri = null;
    private String clientId = null;
    
    public static MqttNetConstantBean getInstance()
    {
    	if (bean == null) 
    	{
    		/*==========================防止多线程引起实例异常====================================*/
            lock.lock();
			/*==========================防止多线程引起实例异常====================================*/
            if (bean == null) 
            {
            	bean = new MqttNetConstantBean();
                bean.setClientId(MqttConstant.clientId);
    			bean.setPort(1883);
    			bean.setServer("msg.server.example");
            	// server and port repeat the host and port already inside uri, and the three must
            	// be kept in step by hand.
            	bean.setUri("tcp://msg.server.example:1883");
			}
			/*==========================防止多线程引起实例异常====================================*/
            lock.unlock();
			/*==========================防止多线程引起实例异常====================================*/
		}
    	else 
		{
			// Later calls re-apply the same values, which overwrites setter changes and picks up a
			// changed MqttConstant.clientId.
			bean.setClientId(MqttConstant.clientId);
			bean.setPort(1883);
			bean.setServer("msg.server.example");
        	bean.setUri("tcp://msg.server.example:1883");
		}
    	
    	return bean;
    }

	public String getServer() 
	{
		return server;
	}

	public void setServer(String server) 
	{
		this.server = server;
	}

	public int getPort() 
	{
		return port;
	}

	public void setPort(int port) 
	{
		this.port = port;
	}

	public String getUri() 
	{
		return uri;
	}

	public void setUri(String uri) 
	{
		this.uri = uri;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId) 
	{
		this.clientId = clientId;
	}

	@Override
	public String toString() {
		return "MqttNetConstantBean [server=" + server + ", port=" + port + ", uri=" + uri + ", clientId=" + clientId
				+ "]";
	}
	
}
