package com.galtaren.finance.trade;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.stpClient.mq.BaseConnector;
import com.galtaren.user.Organization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Trade services used by MIS.
 */
public class TradeService {
    private static final Log log = LogFactory.getLog(TradeService.class);
    /** prefix of the STP download queue settings (com.galtaren.stpClient.mq properties) in the Persistence settings */
    private static final String STP_PREFIX = "STPDownload.";

    /**
     * Opened on the first download and then reused. It is reset to null after a failed send, so
     * the next download connects again. Guarded by this.
     */
    private BaseConnector connector;

    /**
     * Sends the trade of the workflow message as an STP download to the organization, on the STP
     * download queue. The download is JSON text: {"event": the workflow event (VERIFY or CANCEL),
     * "organization": its short name, "parameters": the workflow parameters, "counterpartyTrade": the
     * organization's counterparty trade, "trade": the trade record}; reference data inside as keys. A
     * failed send is logged.
     */
    public void sendSTPDownload(WorkflowMessage workflowMessage, Organization organization) {
        // The message object must be a Trade, or a ClassCastException is thrown here. This is
        // outside the try, so it is not logged as a failed send.
        Trade trade = (Trade) workflowMessage.getObject();
        // Insertion order gives the JSON field order: event, organization, parameters,
        // counterpartyTrade, trade.
        Map<String, Object> download = new LinkedHashMap<String, Object>();
        download.put("event", workflowMessage.getEventName());
        download.put("organization", organization);
        download.put("parameters", workflowMessage.getParameters());
        // If several counterparty trades match the namespace, the last one wins. If none matches,
        // the counterpartyTrade key is left out.
        for (CptyTrade cptyTrade : trade.getCptyTrades()) {
            if (cptyTrade.getNamespace() == organization.getNamespace()) {
                download.put("counterpartyTrade", cptyTrade);
            }
        }
        download.put("trade", trade);
        try {
            // Serialized before taking the lock, so the lock is held only for connecting and
            // sending. A serialization failure never opens a connection.
            String text = Metaspaces.getObjectMapper().writeValueAsString(download);
            synchronized (this) {
                if (connector == null) {
                    // Settings keys keep their prefix, which is stripped for the connector, e.g.
                    // "STPDownload.IDC.Broker.QueueName" becomes "IDC.Broker.QueueName".
                    Properties settings = PersistenceFactory.getSettings().getPropertiesWithPrefix(STP_PREFIX);
                    Properties properties = new Properties();
                    for (String key : settings.stringPropertyNames()) {
                        properties.setProperty(key.substring(STP_PREFIX.length()), settings.getProperty(key));
                    }
                    connector = new BaseConnector();
                    connector.initialize(properties);
                    connector.connect();
                }
                if (!connector.getMQManager().sendMessage(PersistenceFactory.getSettings().getStringProperty(STP_PREFIX + "IDC.Broker.QueueName", null), false, text)) {
                    // connect again at the next download
                    connector.disconnect();
                    connector = null;
                    // Thrown only to reach the catch below, which logs the failure. The caller
                    // never sees an exception from the send.
                    throw new IllegalStateException("send failed");
                }
            }
            log.info("STP download of trade " + trade.getTransactionID() + " sent to " + organization.getShortName());
        } catch (Exception e) {
            log.error("STP download of trade " + trade.getTransactionID() + " to " + organization.getShortName() + " not sent", e);
        }
    }
}
