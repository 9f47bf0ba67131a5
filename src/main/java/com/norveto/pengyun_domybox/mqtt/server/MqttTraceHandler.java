package com.norveto.pengyun_domybox.mqtt.server;

/**
 * This is a basic interface for tracing.
 * It provides an abstraction layer for any implementation of a Trace
 * function within the MQTT client.
 */
interface MqttTraceHandler {

  /**
   * Trace data with an associated Exception
   * @param tag usually classname
   * @param message
   * @param e
   */
	void traceException(String tag, String message, Exception e);
	
  /**
   * Trace debugging information
   * @param tag usually classname
   * @param message
   */
	public void traceDebug(String tag, String message);
	
  /**
   * Trace Error information
   * @param tag usually classname
   * @param message
   */
	public void traceError(String tag, String message);

}
