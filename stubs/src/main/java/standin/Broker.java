/*
 * Stand-in for the message brokers this server talks to (the SonicMQ and IBM MQ servers of the STP queues and
 * the broker that carries the spaces notifications): one ActiveMQ broker, not persistent, on
 * tcp://localhost:61616 unless a port is given as the first argument.
 */
package standin;

import org.apache.activemq.broker.BrokerService;

public class Broker {

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "61616";
        BrokerService broker = new BrokerService();
        broker.setBrokerName("standin");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:" + port);
        broker.start();
        System.out.println("Broker stand-in listening on tcp://localhost:" + port);
        broker.waitUntilStopped();
    }
}
