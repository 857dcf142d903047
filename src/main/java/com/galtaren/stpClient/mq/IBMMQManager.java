/*
 * Connects to an IBM MQ queue manager over client transport. initialize copies broker host, port,
 * channel, queue manager, queue name, credentials and an optional SSL cipher suite from the
 * IDC.Broker.* properties into fields. connect then uses those fields to build an
 * MQQueueConnectionFactory, open a queue connection and start it. initialize only reads values and
 * must run before connect. If connect fails, it logs the error, calls closeConnection and returns
 * the bConnected flag, which it has not set.
 */
package com.galtaren.stpClient.mq;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Encapsulates logic of connecting to IBM MQ server
 * 
 */
class IBMMQManager extends IMQManager { 	
	
	private String brokerSslCipherSuite = null;
	private String brokerChannel = null;
	private String brokerQueueManager = null;

	@Override
	public boolean initialize(Properties properties, IMessageHandler handler) {
		boolean retValue = false;
		serverProperties = properties;
		messageHandler = handler;

		try {
			brokerSslCipherSuite = serverProperties.getProperty("IDC.Broker.SSL.CipherSuite");
			brokerChannel = serverProperties.getProperty("IDC.Broker.Channel");
			brokerQueueManager = serverProperties.getProperty("IDC.Broker.QueueManager");
			brokerName = serverProperties.getProperty("IDC.Broker.Name");
			String port = serverProperties.getProperty("IDC.Broker.Port");
			
			// When the property is missing, the port keeps its previous value. A non-numeric value
			// throws, and the catch below makes initialize return false.
			if (port != null)
				brokerPort = Integer.parseInt(port);
			
			queueName = serverProperties.getProperty("IDC.Broker.QueueName");
			userName = serverProperties.getProperty("IDC.Broker.User.Name");
			password = serverProperties.getProperty("IDC.Broker.User.Password");
			retValue = true;
		} catch(Throwable t) {
			log.error("IBMMQManager.initialize: Error when reading property file, serverProperties", t);
		}		
		return retValue;
	}


	@Override
	public boolean connect() {
		if(bConnected) {
			log.debug("IBMMQManager.connect(): Invalid action - connection already established");
			return true;
		}

		try {
			// MQEnvironment fields are static and shared by the whole process. The non-SSL branch
			// clears them so that values from an earlier SSL connection do not carry over.
			if (brokerSslCipherSuite != null && brokerSslCipherSuite.length() > 0) {
				MQEnvironment.hostname = brokerName;
				MQEnvironment.channel = brokerChannel;
				MQEnvironment.sslCipherSuite = brokerSslCipherSuite;

				log.info("IBMMQManager.login: SSL initialized");
			} else {
				MQEnvironment.hostname = null;
				MQEnvironment.channel = null;
				MQEnvironment.sslCipherSuite = null;
			}
			MQQueueConnectionFactory factory = new MQQueueConnectionFactory();
			log.info("Connecting to broker " + brokerName + ":" + brokerPort + "[channel=" + brokerChannel + ",queueManager=" + brokerQueueManager + 
					",user=" + userName + ",password=****]...");

			// Create the QueueConnection using the properties of the QueueCF    
			factory.setHostName(brokerName);
			factory.setPort(brokerPort);
			factory.setChannel(brokerChannel);
			factory.setQueueManager(brokerQueueManager);
			factory.setTransportType(1); // client transport

			// A null or empty user name opens the connection without credentials.
			if (null == userName || userName.length()==0){
				queueConnection = factory.createQueueConnection();
			}else{
				queueConnection = factory.createQueueConnection(userName,password);
			}
			log.info("Connection established");


			// The client id is "STPClient_", the local address with dots replaced by underscores,
			// "_QUEUE_" and the user name. With no user name configured, StringBuffer appends the
			// text "null" at the end.
			String localHostAddress = InetAddress.getLocalHost().getHostAddress().replace('.', '_');

			// create a client Id that should be unique
			StringBuffer clientId = new StringBuffer("");
			clientId.append("STPClient_").append(localHostAddress)
			.append("_QUEUE_").append(userName);

			queueConnection.setClientID(clientId.toString());

			// The exception listener is registered before start, so connection failures after
			// start are reported to this manager.
			queueConnection.setExceptionListener(this);
			queueConnection.start();
			log.info("Connection started");
			bConnected = true;
		} catch(Exception e) {
			log.error("IBMMQManager.login: Error connecting to broker", e);
			closeConnection();
		}
		return(bConnected);
	}
}
