/*
 * Legal entity that finds its trading party in an organization by scanning the trading parties
 * held in the reference data cache.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;

public class LegalEntityC extends CounterpartyC implements LegalEntity {

    public TradingParty getTradingParty(Organization org) {
        for (TradingParty tp : ReferenceDataCacheC.getInstance().getEntities(TradingParty.class)) {
            // Uses identity, not equals; the first match in cache order wins.
            if (tp.getLegalEntity() == this && tp.getOrganization() == org) {
                return tp;
            }
        }
        return null;
    }
}
