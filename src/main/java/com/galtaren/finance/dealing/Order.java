package com.galtaren.finance.dealing;

import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Chief dealer order, a document kept in the spaces.
 */
public interface Order {

    /** the id of the order in the spaces */
    String get_id();

    /**
     * Distinct from get_id(), which is the document id.
     */
    String getOrderId();

    String getNamespaceName();

    Organization getCounterpartyAOrg();

    /**
     * Only writers are declared for the fill, execution and cancel fields; reading them needs the
     * concrete class.
     */
    void setFilledAmount(double filledAmount);

    void setAverageRate(double averageRate);

    void setUnsolicitedCancelBy(String unsolicitedCancelBy);

    void setExecutionDate(Date executionDate);

    void setExecutionTimestamp(Timestamp executionTimestamp);

    void setCancelledBy(String cancelledBy);

    void setOrderCancelReason(String orderCancelReason);

    void setTimeToLive(Date timeToLive);

    /**
     * Returns the facade of the given name working on this order ("OrderStateFacade").
     */
    Object getFacade(String name);
}
