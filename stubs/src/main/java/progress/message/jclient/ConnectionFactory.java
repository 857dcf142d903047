/*
 * Stand-in for the SonicMQ client's connection factory (the SonicMQ client and broker cannot run here).
 * It hands every connection on to the ActiveMQ broker that stands in for the Sonic broker; only the member
 * that SonicMQManager calls is its own.
 */
package progress.message.jclient;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ConnectionFactory extends ActiveMQConnectionFactory {

    private Integer monitorInterval;

    public ConnectionFactory(String brokerURL) {
        super(brokerURL);
    }

    /**
     * Seconds between connection health checks; kept for the caller, ActiveMQ runs its own inactivity monitor.
     */
    public void setMonitorInterval(Integer monitorInterval) {
        this.monitorInterval = monitorInterval;
    }
}
