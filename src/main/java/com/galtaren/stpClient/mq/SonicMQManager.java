/*
 * Reads broker settings in initialize, then connect uses them to open and start a queue connection
 * to a Sonic broker over TCP. The factory class is loaded by name and built from the broker URL
 * through reflection. connect must follow initialize, since it reads the fields initialize fills,
 * and this object becomes the connection's exception listener.
 */
package com.galtaren.stpClient.mq;

import java.net.InetAddress;
import java.util.Properties;

import javax.jms.QueueConnectionFactory;

import progress.message.jclient.ConnectionFactory;

/**
 * This is the queue handling class for Sonic MQ
 * 
 */
class SonicMQManager extends IMQManager {
	
	@Override
	public boolean initialize(Properties properties,IMessageHandler aMessageHandler) {
		
		boolean retValue = false;
		
		serverProperties = properties;	
		messageHandler = aMessageHandler;
		
		try {
		     brokerName = serverProperties.getProperty(BROKER_IP_URL);
		     String port = serverProperties.getProperty(BROKER_PORT);
		     // Without a port property the inherited default of 1000 stays; a non-numeric one
		     // throws, is caught below and makes initialize return false, with fields already read
		     // kept.
		     if(port != null)
		        brokerPort = Integer.parseInt(port); 
		     queueName = serverProperties.getProperty(BROKER_QUEUE_NAME);
		     userName = serverProperties.getProperty(BROKER_USER_NAME);
		     password = serverProperties.getProperty(BROKER_PASSWORD);
		     retValue =true;
		}catch(Throwable t){
			log.error("SonicMQManager.initialize: Error when reading property file, serverProperties", t);
		}
		return retValue;
	}

	@Override
	public boolean connect(){
		
		if(bConnected) {
			log.debug("IBMMQManager.connect(): Invalid action - connection already established");
			return true;
		}
		
		try{
			String brokerUrl = "tcp://" + brokerName + ":" + brokerPort;		
			String queueConnectionFactoryClassName = "progress.message.jclient.QueueConnectionFactory";
			QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) getConnectionFactory(
					queueConnectionFactoryClassName, brokerUrl);
			((ConnectionFactory)queueConnectionFactory).setMonitorInterval(new Integer (30));
			log.info("Connecting to broker " + brokerName+":"+brokerPort + ",user="+userName+"]...");
			// An empty or missing user name opens an anonymous connection; otherwise the password
			// is passed too, even if null.
			if (null != userName && userName.length() != 0) {
				queueConnection = queueConnectionFactory.createQueueConnection(
						userName, password);
			} else {
				queueConnection = queueConnectionFactory
						.createQueueConnection();
			}
		     log.info("Connection established");

		     String localHostAddress = InetAddress.getLocalHost().getHostAddress().replace('.', '_');
			 StringBuffer clientId = new StringBuffer("");
			 clientId.append("STPClient_").append(localHostAddress).append("_QUEUE_").append(userName);
			 queueConnection.setClientID(clientId.toString());

     		queueConnection.setExceptionListener(this);	     	

     		queueConnection.start();
		     log.info("Connection started");
		    
		    bConnected = true;
				
		}catch(Exception e){
			log.error("STPDownloadClientC.login: Error connecting to broker", e);
			closeConnection();
		}
		return bConnected;
	}
	
	private javax.jms.ConnectionFactory getConnectionFactory(String className,String brokerUrl){
		javax.jms.ConnectionFactory factory = null;
		Class[] parameters = new Class[1];
		parameters[0] = String.class;

		Object[] args = new Object[1];
		args[0] = brokerUrl;
		
		try 
		{
			// Any failure is logged and yields null, so the setMonitorInterval call in connect
			// throws and ends in its catch block.
			factory = (javax.jms.ConnectionFactory) Class.forName(className).getConstructor(parameters).newInstance(args); 			
					
		}
		catch (Exception e) 
		{
			log.error("Exception in instatiating JMS ConnectionFactory" + className , e);	
		}
		return  factory;
	}
}
