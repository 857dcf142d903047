package com.galtaren.is.common.facade;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * Base of the facades that work on chief dealer deals and orders.
 */
public class ISFacade {
    /**
     * getClass() names the logger after the concrete subclass.
     */
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Returns a new facade on each call; it keeps no state besides the deal.
     */
    protected DealStateFacade getStateFacade(Deal deal) {
        return new DealStateFacade(deal);
    }
}
