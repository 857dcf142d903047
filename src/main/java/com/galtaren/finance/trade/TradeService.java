package com.galtaren.finance.trade;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.Organization;

/**
 * Trade services used by MIS.
 */
public class TradeService {

    /**
     * Sends the trade of the workflow message as an STP download to the organization.
     */
    public void sendSTPDownload(WorkflowMessage workflowMessage, Organization organization) {
        throw new UnsupportedOperationException("MIS: not yet");
    }
}
