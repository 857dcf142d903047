/*
 * Links an IMQManager to this message handler and tracks the connection state. initialize picks a
 * broker-specific manager from MQFactory by the IDC.Broker.Type property, IBM by default, and
 * hands it the properties and this handler. connect opens the connection and disconnect releases
 * the manager. The message callbacks do nothing, while handleErrorMessage rebuilds the manager's
 * sessions and reconnects unless disconnect has cleared the reconnect flag. initialize must run
 * before connect, because connect and handleErrorMessage use iMQManager and serverProperties
 * directly.
 */
package com.galtaren.stpClient.mq;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.log4j.Logger;

public class BaseConnector implements IMessageHandler {
	
	protected IMQManager iMQManager = null;
	protected Properties serverProperties = null;
	protected boolean bConnected = false;
	protected Logger log = Logger.getLogger(BaseConnector.class);
	/**
	 * Cleared by disconnect() so that handleErrorMessage stops attempting to reconnect; set again
	 * by connect().
	 */
	protected boolean reconnect = true;
	
	public IMQManager getMQManager() {
		return iMQManager;
	}
		
	public boolean initialize(Properties paramInputProp) {
		boolean retValue = false;
		try {
			serverProperties = paramInputProp;

			String brokerType = serverProperties.getProperty("IDC.Broker.Type", "IBM");
			if (brokerType != null) {
				// An existing manager is reused, so the initialize call inside handleErrorMessage
				// reconfigures the same manager rather than creating a new one.
				if (iMQManager == null)
					iMQManager = MQFactory.createInstance().getMQManager(brokerType);
				retValue = iMQManager.initialize(serverProperties, this);
			}
		} catch (Exception e) {
			log.error("Caught exception while reading input parameters file..... Error is - " + e.getMessage());
		}
		return retValue;
	}
	
	public boolean connect() {
		try {
			// Setting reconnect again here lets handleErrorMessage retry after a disconnect
			// followed by connect.
			reconnect = true;
			bConnected = iMQManager.connect();

			return bConnected;
		} catch(Exception e) {
			log.error("Caught exception while connecting to MQ", e);
			return false;
		}
	}
	
	public boolean disconnect() {
		try {
			reconnect=false;
			MQFactory.createInstance().releaseMQManager(iMQManager);
			// With iMQManager now null, initialize must be called again before connect can be
			// used.
			iMQManager = null;
			MQFactory.release();
			bConnected = false;
			return true;
		} catch(Exception e) {
			log.error("Caught exception while disconnectiong to MQ", e);
			return false;
		}
	}
		
	public boolean isConnected() {
		return bConnected;
	}
	
	@Override
	public void handleMessage(Message m) {
		
	}

	@Override
	public void handleMessage(String message) {
		
	}

	@Override
	public void handleErrorMessage(JMSException e) {
		
		log.info("JMS exception received. Reconnecting to " + serverProperties.getProperty("IDC.Broker.QueueName"));
		IMQManager.log.error("Connection lost to - " + serverProperties.getProperty("IDC.Broker.QueueName"), e);                
		int retryCount = 1;
		// Sessions are dropped and the manager is re-initialized from the saved properties before
		// reconnecting, and bConnected is reset so isConnected reports false while recovery runs.
		iMQManager.removeSessions();
		initialize(serverProperties);
		bConnected = false;
		// retryCount starts at 1 and must stay below 2, so at most one reconnect attempt is made,
		// after a 5 s sleep.
		while(reconnect && retryCount<2) {
			log.info("Attempting to recover JMS Connection: " + retryCount++);
			//Sleep for 5 seconds and then reattempt
			try{
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				log.error("handleErrorMessage: Exception while trying to reconnect. Thread interrupted.", e1);
				Thread.currentThread().interrupt();
				break;
			}
			bConnected = connect();
			if(bConnected) {
				log.info("JMS Connection restored after " + (retryCount-1) + " attempts.");
				break;
			}
		}
		
	}

	@Override
	public String getMessageFormat() {
		return MESSAGE_FORMAT_MESSAGE;
	}
}
