/*
 * Stand-in for the SonicMQ client's queue connection factory, loaded by name by SonicMQManager with the
 * broker URL (tcp://host:port); connections go to the ActiveMQ broker that stands in for the Sonic broker.
 */
package progress.message.jclient;

public class QueueConnectionFactory extends ConnectionFactory {

    public QueueConnectionFactory(String brokerURL) {
        super(brokerURL);
    }
}
