/*
 * Callback contract for queue managers, which pass it delivered messages and connection errors and
 * check its format string to decide what gets delivered.
 */
package com.galtaren.stpClient.mq;

import javax.jms.JMSException;
import javax.jms.Message;

/*
 * Generic interface for handling Message and Text Message. 
 */

public interface IMessageHandler {
	/**
	 * With XML format, onMessage delivers only text messages; MESSAGE delivers every type.
	 */
	public static final String MESSAGE_FORMAT_XML = "XML";
	public static final String MESSAGE_FORMAT_MESSAGE = "MESSAGE";
	
	public void handleMessage(Message msg);
	public void handleMessage(String txtMsg);
	public void handleErrorMessage(JMSException exp);
	public String getMessageFormat();
}
