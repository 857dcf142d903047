package com.galtaren.notifications.email;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.EntityService;
import com.galtaren.persistence.EntityServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends email via workflow messages.
 */
public class EmailWorkflowMessageSender {
    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog(EmailWorkflowMessageSender.class);

    /**
     * Entity service used to process the EmailWorkflowMessage.
     */
    private static final EntityService ENTITY_SERVICE = EntityServiceFactory.getEntityService();
    
    /**
     * Email Sender JMS Topic properties of this sender.
     */
    private final Map<String, String> emailSenderProperties = new HashMap<String, String>();

    /**
     * Default constructor.
     */
    public EmailWorkflowMessageSender() {
    }
    
    /**
     * Constructor with topic selector.
     * @param jmsTopicSelector JMS Topic selector.
     */
    public EmailWorkflowMessageSender(final String jmsTopicSelector) {
        emailSenderProperties.put("selector", jmsTopicSelector);
    }

    /**
     * Sends email via workflow message.
     * @param emailWflMsg Workflow message.
     */
    protected void sendEmail(final WorkflowMessage emailWflMsg) {
        try {
            // A failed update is logged and swallowed, so callers never learn that the email was
            // not queued.
            ENTITY_SERVICE.update(emailWflMsg, emailSenderProperties);
        } catch (final IdcException e) {
            LOG.error("Email workflow message: " + emailWflMsgtoString(emailWflMsg), e);
        }
    }

    /**
     * Converts email workflow message to string.
     * @param emailWflMsg Email workflow message. Must not be null.
     * @return String representation of email workflow message.
     */
    private String emailWflMsgtoString(final WorkflowMessage emailWflMsg) {
        StringBuffer sb = new StringBuffer();
        sb.append("EventType").append("=").append(emailWflMsg.getParameterValue("EventType")).append(" ");
        sb.append("mailContentMap").append("={ ");
        
        Map values = (Map) emailWflMsg.getParameterValue("mailContentMap");
        // Expects mailContentMap to be present and keyed by Strings. A message without it throws
        // NullPointerException here, inside the catch block of sendEmail.
        Iterator keyItr = values.keySet().iterator();
        while (keyItr.hasNext()) {
            String key = (String) keyItr.next();
            sb.append(key).append("=").append(values.get(key)).append(" ");            
        }
        sb.append("} ");
        sb.append("ClientMailId").append("=").append(emailWflMsg.getParameterValue("ClientMailId"));
        return sb.toString();
    }
}
