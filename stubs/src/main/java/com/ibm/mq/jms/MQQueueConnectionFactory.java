/*
 * Stand-in for the IBM MQ JMS queue connection factory (IBM's client speaks only to an IBM queue manager,
 * which cannot run here). Host and port set by IBMMQManager select the ActiveMQ broker at tcp://host:port
 * that stands in for the queue manager; channel, queue manager and transport type are kept.
 */
package com.ibm.mq.jms;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;

public class MQQueueConnectionFactory extends ActiveMQConnectionFactory {

    private String hostName = "localhost";
    private int port = 1414;
    private String channel;
    private String queueManager;
    private int transportType;

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setQueueManager(String queueManager) {
        this.queueManager = queueManager;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    @Override
    protected ActiveMQConnection createActiveMQConnection(String userName, String password) throws JMSException {
        // Channel, queue manager and transport type are ignored here; IBM's factory uses them to
        // connect.
        setBrokerURL("tcp://" + hostName + ":" + port);
        return super.createActiveMQConnection(userName, password);
    }
}
