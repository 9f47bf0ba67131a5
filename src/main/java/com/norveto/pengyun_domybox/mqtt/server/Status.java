package com.norveto.pengyun_domybox.mqtt.server;

/*
 * Defines the different states for the {@link MqttServiceBinder
 * MqttAndroidClient} action
 */
public enum Status
{
	/** Indicates the action completed succesfully. */
	OK,

	/** Indicates the action failed. */
	ERROR,

	/** Indicates that the action's result is not known. */
	NO_RESULT
}
