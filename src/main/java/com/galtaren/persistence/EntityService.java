package com.galtaren.persistence;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtaren.exception.IdcException;
import com.galtaren.is.common.email.TradeEmailMBean;
import com.galtaren.message.JMSMessageSender;
import com.galtaren.message.WorkflowMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Publishes the workflow message on the email topic, the properties as JMS properties. The text is
     * the JSON of the message's topic, event (name), status and parameters.
     */
    public void update(WorkflowMessage message, Map<String, String> properties) throws IdcException {
        // A LinkedHashMap keeps the JSON keys in this order: topic, event, status, parameters.
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("topic", message.getTopic());
        fields.put("event", message.getEventName());
        fields.put("status", message.getStatus());
        fields.put("parameters", message.getParameters());
        // The topic is read on every call rather than cached here.
        String topic = TradeEmailMBean.getInstance().getEmailJmsTopic();
        try {
            JMSMessageSender.send(null, topic, true, MAPPER.writeValueAsString(fields), properties);
        } catch (Exception e) {
            throw new IdcException("Cannot publish the workflow message on " + topic, e);
        }
    }
}
