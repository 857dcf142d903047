/*
 * Stand-in for the message brokers this server talks to (the SonicMQ and IBM MQ servers of the STP queues and
 * the broker that carries the spaces notifications): one ActiveMQ broker, not persistent, on
 * tcp://localhost:61616 unless a port is given as the first argument. The consumers of what the server sends
 * (grid monitor, email sender, chief dealer clients, peer servers, STP counterparties) are not here, so the
 * broker prints each message it carries: destination, properties and text.
 */
package standin;

import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ProducerBrokerExchange;
import org.apache.activemq.command.ActiveMQTextMessage;
import org.apache.activemq.command.Message;

public class Broker {

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "61616";
        BrokerService broker = new BrokerService();
        broker.setBrokerName("standin");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:" + port);
        broker.setPlugins(new BrokerPlugin[] {next -> new BrokerFilter(next) {
            @Override
            public void send(ProducerBrokerExchange exchange, Message message) throws Exception {
                if (!message.getDestination().getPhysicalName().startsWith("ActiveMQ.Advisory")) {
                    String text = message instanceof ActiveMQTextMessage ? ((ActiveMQTextMessage) message).getText() : "";
                    System.out.println(message.getDestination() + " " + message.getProperties() + "\n" + text + "\n");
                }
                super.send(exchange, message);
            }
        }});
        broker.start();
        System.out.println("Broker stand-in listening on tcp://localhost:" + port);
        broker.waitUntilStopped();
    }
}
