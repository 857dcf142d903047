package com.galtaren.stpClient.mq;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.log4j.Logger;

/**
 * 
 * This is a generic interface handling queue connections.
 * 
 */
public abstract class IMQManager implements MessageListener, ExceptionListener {
	/**
	 * LOG4J logger object
	 */
	public final static Logger log = Logger.getLogger(IMQManager.class);
	
    /**
	 * Indicates whether queue connection is already established
	 */
	protected boolean bConnected = false;
	
	/**
	 * Handles received message
	 */
	protected IMessageHandler messageHandler = null;
	
	/**
	 * The name of the queue to use for connection
	 */
	protected String queueName = null;
	
	/**
	 * A set of properties to along with the connection
	 */
	protected Properties serverProperties;
	
	/**
	 * The queue connection
	 */
	protected QueueConnection queueConnection = null;
	
	/**
	 * A session of the queueConnection
	 */
	protected QueueSession queueSession = null;
	
	/**
	 * The queue to connect
	 */
	protected Queue queue = null;
	
	/**
	 * The queue connection receiver
	 */
	protected QueueReceiver queueReceiver = null;
	
	/**
	 * The queue connection sender
	 */
	protected QueueSender queueSender = null;
	
	/**
	 * The host name of the broker 
	 */
	protected String brokerName = null;
	
	/**
	 * Port for connecting to message broker
	 */
	protected int brokerPort = 1000;
	
	/**
	 * The user name for connecting to the message broker
	 */
	protected String userName = null;
	
	/**
	 * The user password for connecting to the message broker
	 */
	protected String password = null;
	
	/**
	 * Constant containing the key for the broker host name
	 */
	public static final String BROKER_IP_URL = "IDC.Broker.Name";
	
	/**
	 * Constant containing the key for connection broker port
	 */
	public static final String BROKER_PORT ="IDC.Broker.Port";
	
	/**
	 * Constant containing the key for queue manager
	 */
	public static final String BROKER_QUEUE_MANAGER = "IDC.Broker.QueueManager";
	
	/**
	 * Constant containing the key for queue to connect
	 */
	public static final String BROKER_QUEUE_NAME =  "IDC.Broker.QueueName";
	
	/**
	 * Constant containing the key for user name
	 */
	public static final String BROKER_USER_NAME = "IDC.Broker.User.Name";
	
	/**
	 * Constant containing the key for password
	 */
	public static final String BROKER_PASSWORD = "IDC.Broker.User.Password";
	
	/**
	 * Constant containing field value for cipher suite
	 */
	public static final String BROKER_SSL_CIPHERSUITE = "IDC.Broker.SSL.CipherSuite";
	
	/**
	 * Constant containing the key for certificate name
	 */
	public static final String BROKER_CERT_NAME = "IDC.Broker.Cert.Name";
	
	/**
	 * Constant containing the key for connection channel
	 */
	public static final String BROKER_CHANNEL = "IDC.Broker.Channel";
	
	/**
	 * Constant containing the key for broker type
	 */
	public static final String BROKER_TYPE = "IDC.Broker.Type";
	
	
	/*for any communication via the IMQManager, either the sender or the receiver acts as a client */
    protected static final String COMM_TYPE_RECEIVER =  "RECEIVER";      
    protected static final String COMM_TYPE_SENDER =  "SENDER" ;      
    
    protected static final String DEST_TYPE_QUEUE =  "QUEUE";  
    protected static final String DEST_TYPE_TOPIC =  "TOPIC" ;  
    
    /**
     * Keys are built by getSessionId as destination_TYPE_ROLE, so one destination can hold a
     * receiver and a sender entry side by side; values are ClientSession objects.
     */
    protected Map sessionMap = Collections.synchronizedMap(new HashMap());
    
    /**
     *  This method performs the initialization of the MQ Connection. It configures the connection
     *  with the properties passed to it
     * @param properties properties to be used to initialize the message queue connector
     * @param aMessageHandler handler for received messages and errors
     * @return boolean true on success and false otherwise
     */
	public abstract boolean initialize(Properties properties,IMessageHandler aMessageHandler);
	
	/**
	 * This method establishes a connection to the MQ broker and starts listening to messages.
	 * It creates the necessary listeners and connection entities necessary for conducting all
	 * sort of MQ broker operations.
	 * @return boolean true on success and false otherwise
	 */
	public abstract boolean connect();
	
	/**
	 * This method breaks the connection to a MQ broker
	 * @return boolean true on success and false otherwise
	 */
	public boolean disconnect(){
		// Disconnecting when not connected counts as success, so repeated calls are harmless.
		if(!bConnected) {
			log.debug("IMQManager.disconnect(): Invalid action - no connection is present");
			return true;
		}
		
		try{
			if( null != queueReceiver ){
				queueReceiver.close();
				queueReceiver = null;
				log.info("Queue receiver closed");
			}
			if( null != queueSender ){
				queueSender.close();
				queueSender = null;
				log.info("Queue sender closed");
			}
			
			if( null != queueSession){
				queueSession.close();
				queueSession = null;
				log.info("Session closed");
			}
			// Iterating the keySet of a synchronizedMap is not itself locked, so a concurrent
			// subscribe or createSender during disconnect can fail the loop; iter.remove() is used
			// so entries can be dropped while walking.
			Iterator iter  = sessionMap.keySet().iterator();
			while(iter.hasNext()){
				String sessionId = (String)iter.next();
				ClientSession clientSession = (ClientSession)sessionMap.get(sessionId);
				clientSession.destroy();
				iter.remove();
			}
			
			// The connection is closed last, after every receiver, sender and session built on it
			// has been closed.
			if( null != queueConnection ){
				queueConnection.stop();
				log.info("Connection stopped");
				queueConnection.close();
				queueConnection = null;
				log.info("Connection closed");
			}
		}catch(Exception e){
			log.error("Error when closing connections", e);
			// Closing the connection closes every session, sender and receiver still open on it.
			closeConnection();
			removeSessions();
			return false;
		}
		
		bConnected = false;
		return true;
	}
	
	/**
	 * Closes the connection, if any, and drops it; used where a connect or disconnect fails part way.
	 */
	protected void closeConnection(){
		try{
			if( null != queueConnection ){
				queueConnection.close();
			}
		}catch(Exception e){
			log.error("Error when closing the connection", e);
		}
		queueConnection = null;
	}
	
	/**
	 * This method subscribes a receiver to the configured queue
	  * @return boolean true on success and false otherwise
	 */
	public boolean subscribeToQueue(){
		boolean retValue = false;
		try{
			// CLIENT_ACKNOWLEDGE means delivered messages stay unacknowledged until the handler
			// acknowledges them; recoverReceiver relies on this to redeliver.
			queueSession = queueConnection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
     		log.info("Session created");

     		queue = queueSession.createQueue(queueName);
	     	log.info("Queue connection established for queue " + queueName);

     		queueReceiver = queueSession.createReceiver(queue);
	     	log.info("Queue receiver created");

     		// Registering this object routes every delivery on the queue through onMessage to the
     		// current messageHandler.
     		queueReceiver.setMessageListener(this);
	     	log.info("Queue listener registered");
			
	     	retValue = true;
		}catch(Exception exp){
			log.error("IMQManager.subscribeToQueue: Error while subscribing to queue", exp);
		}
		return retValue;
	}
	
    public boolean sendTextMessage(String message, long messageID) {
    	
        boolean retValue = false;
    	
    	// The default sender is built lazily on first send and reuses the shared queueSession and
    	// queue fields, replacing whatever subscribeToQueue stored there.
    	if(bConnected && queueSender == null){
    		try{
				queueSession = queueConnection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
	     		log.info("Session created");

	     		queue = queueSession.createQueue(queueName);
		     	log.info("Queue connection established for queue " + queueName);

	     		queueSender = queueSession.createSender(queue);
		     	log.info("Queue receiver created");

		     	log.info("Queue listener registered");
				
	    	}catch(Exception exp){
	    		log.error("IMQManager.sendTextMessage: Error while creating queue sender", exp);
	    	}
    	}
    	
    	if(queueSender == null){
    		log.error("IMQManager.sendTextMessage: Unable to send message - Queue Sender is null");
    		return retValue;
    	}
    	
    	HashMap messageHeaders = new HashMap();
        // Each entry is applied by reflection as set<Key>(value), so the key must match a JMS
        // setter name; JMSReplyTo becomes setJMSReplyTo(Destination).
        messageHeaders.put("JMSReplyTo", queue);
        // The id is also copied into the custom property com_galtaren_message_messageId, since
        // providers usually assign JMSMessageID themselves on send.
        messageHeaders.put("JMSMessageID", Long.toString(messageID));
        TextMessage textMessage = null;
        try {
             textMessage = queueSession.createTextMessage(message);
             textMessage.setObjectProperty("com_galtaren_message_messageId", "" + messageID);
         } catch (JMSException e) {
             log.error("Exception in creating JMS Text Message", e);
             return retValue;
         }
        if (messageHeaders != null) {
                Iterator iterator = messageHeaders.keySet().iterator();
                Class[] headerParameters = null;
                Object[] headerParameterValues = null;
                while (iterator.hasNext()) {
                    String headerKey = (String) iterator.next();
                    Object headerValue = messageHeaders.get(headerKey);
                    String methodName = "set" + headerKey;
                    if (headerParameters == null) {
                        headerParameters = new Class[1];
                        headerParameterValues = new Object[1];
                    }
                    Class headerValueClass = headerValue.getClass();
                    // A provider queue is a concrete class, so the lookup is done against
                    // Destination.class, the declared parameter type of setJMSReplyTo; other
                    // values use their runtime class, e.g. String for setJMSMessageID.
                    if (headerValue instanceof Destination)
                        headerParameters[0] = Destination.class;
                    else
                        headerParameters[0] = headerValueClass;
                    headerParameterValues[0] = headerValue;
                    try {
                        Method method = textMessage.getClass().getMethod(methodName, headerParameters);
                        method.invoke(textMessage, headerParameterValues);
                    } catch (Exception e) {
                    		log.error("Exception in invoking method=" + methodName, e);
                    }
                }
            }
        
             try {
	             // Returns false without throwing when no sender could be created.
	             if (queueSender != null ){              		
	                     queueSender.send(textMessage);
	                     retValue = true;
	             }else{
	             	log.error("IMQManager.sendTextMessage: Unable to send message - Queue Sender is null");
	             }
             } catch (JMSException e) {
                 log.error("Exception in sending Message", e);
             }            
             return retValue;
    }
	
	/**
	 * Checks whether an MQ connection is already established
	 * @return true when there is already a MQ connection
	 */
	public boolean isConnected(){
		return bConnected;
	}
	  
	public boolean subscribe(String destinationName, boolean isTopic){
    	
    	// Only queues are subscribed; a topic request is refused and stores nothing.
    	String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_RECEIVER);
    	
    	ClientSession clientSession = (ClientSession)sessionMap.get(sessionId);
    	// An existing receiver for the same destination is reused and the call reports success.
    	if(clientSession == null){     	
	    	try{
	    	
	    		if(!isTopic){
		    		QueueSession qSession = queueConnection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
		     		log.info("Session created");
		
		     		Queue q = qSession.createQueue(destinationName);
			     	log.info("Queue connection established for queue " + destinationName);
			
		     		QueueReceiver qReceiver = qSession.createReceiver(q);
			     	log.info("Queue receiver created");
			
		     		qReceiver.setMessageListener(this);
			     	log.info("Queue listener registered");
			
	     			clientSession = new ClientSession(qSession, q,qReceiver);
	    		}else{
	    			log.error("IMQManager.subscribe: topics are not supported on a queue connection");
	    			return false;
	    		}
	     		
     			// Stored only after every JMS object was created, so a failed subscribe leaves no
     			// entry and can be retried.
     			sessionMap.put(sessionId, clientSession);

				
	    	}catch(Exception exp){
	    		log.error("IMQManager.subscribe: Error while subscribing to queue", exp);
	    		return false;
	    	}
    	}
    	return true;
    }
	public boolean createSender(String destinationName, boolean isTopic){
		
    	String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_SENDER);
    	ClientSession clientSession = (ClientSession)sessionMap.get(sessionId);
		if(clientSession == null){
			try{
				if(!isTopic){
					QueueSession qSession = queueConnection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
					log.info("Session created");
					
					Queue q = qSession.createQueue(destinationName);
					log.info("Queue connection established for queue " + destinationName);
					
					QueueSender qSender = qSession.createSender(q);
					log.info("Queue sender created");

	     			clientSession = new ClientSession(qSession,q,qSender);
				}else{
					log.error("IMQManager.createSender: topics are not supported on a queue connection");
					return false;
				}
				sessionMap.put(sessionId, clientSession);
				
			}catch(Exception exp){
	    		log.error("IMQManager.createSender: Error while creating sender", exp);
	    		return false;
			}
		}
    	return true;
    }
    
    
    public boolean sendMessage(String destinationName, boolean isTopic,String message) {
    	
    	// The sender is created on demand if absent; its boolean result is ignored and any failure
    	// surfaces from sendTextMessage.
    	String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_SENDER);
    	
    	createSender(destinationName, isTopic);
    	
    	
    	try{
    		sendTextMessage(sessionId, message);
    	}catch(Exception exp){
    		log.error("IMQManager.sendMessageToQueue: Error while sending message", exp);
    		return false;
    	}
    	return true;
    }
    
    public boolean recoverReceiver(String destinationName,boolean isTopic){
    	String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_RECEIVER);
    	ClientSession clientSession = (ClientSession)sessionMap.get(sessionId);
    	if(clientSession != null ){
    		try {
				// Session.recover() redelivers every unacknowledged message of that session, which
				// works because the sessions use CLIENT_ACKNOWLEDGE.
				clientSession.getSession().recover();
			} catch (JMSException e) {
				log.error("IMQManager.recoverReceiver() - error while recovering receiver", e);
				return false;
			}
			return true;
    	}else{
    		log.error("IMQManager.recoverReceiver() - RECEIVER NOT FOUND, check the provided arguements");
    		return false;
    	}
		
    }
    
    public boolean closeReceiver(String destinationName,boolean isTopic){
    	
		String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_RECEIVER);
		
		try{
			closeSession(sessionId);
		}catch(Exception exp){
			log.error("IMQManager.closeSender() - Error while closing sender", exp);
			return false;
		}
		return true;
    	
    }
    
    public boolean closeSender(String destinationName, boolean isTopic){
		
		String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_SENDER);
    	
    	try{
    		closeSession(sessionId);
    	}catch(Exception exp){
    		log.error("IMQManager.closeSender() - Error while closing sender", exp);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Drops all entries and the connection reference without closing any of them; disconnect is
     * the path that closes resources.
     */
    public boolean removeSessions(){
    	try{
    		sessionMap.clear();
    		queueConnection = null;
    		bConnected =false;
		}catch(Exception e){
			log.error("Error while removing sessions", e);
		}
    	return true;
    }
    
    public ClientSession getSession(String destinationName, boolean isTopic){
    	// Looks up only the SENDER entry for the destination, never the receiver.
    	String sessionId = getSessionId(destinationName,isTopic ? DEST_TYPE_TOPIC : DEST_TYPE_QUEUE,COMM_TYPE_SENDER);
    	ClientSession clientSession = (ClientSession)sessionMap.get(sessionId);
    	return clientSession;
    }
    
    private synchronized void closeSession(String sessionId) throws Exception{
    	ClientSession clientSession = (ClientSession)sessionMap.get(sessionId);
    	if(clientSession == null){
    		throw new Exception("SESSION_NOT_FOUND - check the arguements provided");
    	}
    	// The entry is removed before destroy so a failing destroy still leaves the map without
    	// it.
    	sessionMap.remove(sessionId);
    	log.info("session closed successfully");
    	clientSession.destroy();
    	
    }
    
    private synchronized void sendTextMessage(String sessionId, String message) throws JMSException{
    	ClientSession clientSession = null;
    	Session session = null;
        TextMessage textMessage  = null;  
        try {
        	clientSession = getClientSession(sessionId);
        	// An unknown session id gives a null clientSession here, raising a
        	// NullPointerException that the JMSException catch does not handle.
        	session = clientSession.getSession();
			textMessage = session.createTextMessage(message);
        } catch (JMSException e) {
            log.error("Exception in creating JMS Text Message", e);
            throw new JMSException("MESSAGE.CREATE.ERROR","Exception in creating JMS Text Message");
        }
        
        HashMap messageHeader = new HashMap();
        messageHeader.put("JMSReplyTo", clientSession.getDestination());
        
        if (messageHeader != null) {
                Iterator iterator = messageHeader.keySet().iterator();
                Class[] headerParameters = null;
                Object[] headerParameterValues = null;
                while (iterator.hasNext()) {
                    String headerKey = (String) iterator.next();
                    Object headerValue = messageHeader.get(headerKey);
                    String methodName = "set" + headerKey;
                    if (headerParameters == null) {
                        headerParameters = new Class[1];
                        headerParameterValues = new Object[1];
                    }
                    Class headerValueClass = headerValue.getClass();
                    if (headerValue instanceof Destination)
                        headerParameters[0] = Destination.class;
                    else
                        headerParameters[0] = headerValueClass;
                    headerParameterValues[0] = headerValue;
                    try {
                        @SuppressWarnings("rawtypes")
						Method method = textMessage.getClass().getMethod(methodName, headerParameters);
                        method.invoke(textMessage, headerParameterValues);
                    } catch (Exception e) {
                    		log.error("Exception in invoking method=" + methodName, e);
                    }
                }
            }
        
		// The producer kind is chosen from the session type: a TopicSession publishes, anything
		// else is sent as a queue.
		boolean isTopic = (session instanceof TopicSession);
        MessageProducer messageProducer = clientSession.getMessageProducer();

        try {
            // With no producer the message is dropped silently and no error is raised.
            if (messageProducer != null ){              		
            	if(isTopic){
            		((TopicPublisher)messageProducer).publish(textMessage);
            	}else{
            		((QueueSender)messageProducer).send(textMessage);
            	}
            }
           } catch (JMSException e) {
            log.error("Exception in sending Message", e);
            throw new JMSException("MESSAGE.SEND.ERROR", "Exception in sending Message");
        }
    }
	    
    private String getSessionId(String destinationName,String destinationType,String communicationType){
    	// For example "ORDERS", QUEUE, SENDER gives "ORDERS_QUEUE_SENDER".
    	return destinationName + "_" + destinationType + "_" + communicationType;
    }
    
    
    private ClientSession getClientSession(String sessionId){
    	return (ClientSession)sessionMap.get(sessionId);
    }
    
	public void onMessage(Message msg) {			
    	try {
    		
			// With format MESSAGE every message is passed on; with XML only TextMessage instances
			// are, and any other format drops messages silently. A null handler or format is
			// caught and logged.
			if(messageHandler.getMessageFormat().equals(IMessageHandler.MESSAGE_FORMAT_MESSAGE)){
				messageHandler.handleMessage(msg);
			}else if(messageHandler.getMessageFormat().equals(IMessageHandler.MESSAGE_FORMAT_XML) && (msg instanceof javax.jms.TextMessage)){
				messageHandler.handleMessage(msg);
		  }  	
		}
		catch (Exception exp) {
			log.error("IMQManager.onMessage: Error while processing message", exp);
		}
	}
	
	/**
	 * Connection-level JMS failures are forwarded to the handler; its own exceptions are logged so
	 * they never reach the provider thread.
	 */
	public void onException(JMSException exception) {
		try{
			messageHandler.handleErrorMessage(exception);
		}catch( Exception exp ){
			log.error("IMQManager.onException: Error while handling JMSException", exp);
		}
	}
}
