package com.norveto.pengyun_domybox.mqtt.server;

import java.util.Iterator;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * This class provides the point of integration for storing and retrieving
 * buffered messages received whilst the application is not active.
 */
public interface MessageStore
{
  
  /**
   * Stores mqtt messages by inserting the mqtt message into persistent storage.
   * @param clientHandle of the Client storing the message
   * @param topic of the MqttMessage to be stored.
   * @param message object to be stored.
   * @return the unique identifier for this message.
   */
	String storeArrived(String clientHandle, String topic,
			MqttMessage message);

	/**
   * Deletes a message from persistent storage.
   * 
   * @param clientHandle of the Client storing the message
   * @param id - message id
   * @return true if the message was discarded, otherwise false;
   */
	boolean discardArrived(String clientHandle, String id);

	/**
   * Retrieves all the stored messages as an <code>Iterator</code>.
   * @param clientHandle of the Client to return messages for.
   * @return iterator of all the stored MqttMessages.
   */
	Iterator<StoredMessage> getAllArrivedMessages(String clientHandle);

	/**
   * Discards all stored messages, by deleting them from persistent storage.
   * 
   * @param clientHandle of the Client storing the message
   */
	void clearArrivedMessages(String clientHandle);

  /**
   * Messages held in the message store should implement this interface.
   */
	interface StoredMessage
	{
		/**
     * Get the Client Identifier
     * @return clientHandle for the client.
     */
		String getClientHandle();

		/**
     * Get the unique identifier 
     * @return unique identifier for this message.
     */
		String getMessageId();

		/**
     * Get the MqttMessage
     * @return mqtt message safe to send to a non MQTT endpoint.
     */
		MqttMessage getMessage();

		/**
     * Get the topic the message was sent to.
     * @return topic that message was sent to.     
     */
		String getTopic();

	}
}
