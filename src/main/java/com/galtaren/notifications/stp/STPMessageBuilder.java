/*
 * Contract for turning a single-leg trade, one of its counterparty trades and a target
 * organization into a format-specific STP message object.
 */
package com.galtaren.notifications.stp;

import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.user.Organization;

public interface STPMessageBuilder {

    public Object buildMessage(SingleLegTrade trd, CounterpartyTrade cptyTrd, Organization org);

}
