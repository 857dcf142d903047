package com.galtaren.stpClient.mq;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TopicSession;

/**
 * ClientSession hides details of the underlying JMS session. It holds a session,
 * its destination and either a message consumer or a message producer.
 */
public class ClientSession {

	/**
	 * mSession is considered as main information to this Client Session. 
	 * It can be type Session for std. JMS Queue or type TopicSession for std. JMS Topic
	 */
	private Session mSession;
	/**
	 * mDestination is destination corresponding to mSession. If mSession if one of 
	 * std. JMS Session, then mDestination defines queue or topic name which corresponds     
	 * to mSession
	 * @see Session
	 */
	private Destination mDestination;
	/**
	 * If std. JMS session is handled, then assigned destination either listen to processed
	 * messages or initiate them
	 */
	private MessageConsumer mMessageConsumer;
	private MessageProducer mMessageProducer;
	
	/**
	 * Receiver session; the producer stays null, so isSessionForSender() is false.
	 */
	public ClientSession(Session session, Destination destination, MessageConsumer messageConsumer) {
		mSession = session;
		mDestination = destination;
		mMessageConsumer = messageConsumer;	
	}
	/**
	 * Sender session; the consumer stays null.
	 */
	public ClientSession(Session session, Destination destination, MessageProducer messageProducer) {
		mSession = session;
		mDestination = destination;
		mMessageProducer = messageProducer;		
	}	
	
	/**
	 * Any session that is not a TopicSession counts as a queue session.
	 */
	public boolean isSessionForTopic() {
		return mSession instanceof TopicSession;
	}
	
	public boolean isSessionForQueue() {
		return !isSessionForTopic();
	}
	
	/**
	 * Sender versus receiver is decided only by whether a producer was given.
	 */
	public boolean isSessionForSender() {
		return mMessageProducer != null;
	}
	
	public boolean isSessionForReceiver() {
		return !isSessionForSender();
	}
	
	public Session getSession() {
		return mSession;
	}
	public Destination getDestination() {
		return mDestination;
	}
	
	public MessageConsumer getMessageConsumer() {
		return mMessageConsumer;
	}
	
	public MessageProducer getMessageProducer() {
		return mMessageProducer;
	}
		
	public void closeMessageConsumer() throws JMSException {
			
		mMessageConsumer.close();	
	}
	
	public void closeMessageProducer() throws JMSException {
		
		mMessageProducer.close();
	}
	
	/**
	 * Closes the consumer or producer before the session itself; the session is closed even when
	 * that fails.
	 */
	public void destroy() throws JMSException {

		try {
			if (isSessionForReceiver()) {
				closeMessageConsumer();	
			} else {
				closeMessageProducer();
			}
		} finally {
			mSession.close();
		}
	}
}
