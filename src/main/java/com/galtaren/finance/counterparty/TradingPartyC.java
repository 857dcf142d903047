/*
 * Trading party holding its legal entity, STP setting, prime broker STP flag and download format;
 * the legal entity's organization is read through the legal entity.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.user.Organization;

public class TradingPartyC extends CounterpartyC implements TradingParty {
    private LegalEntity legalEntity;
    private int stpEnabled;
    private boolean primeBrokerSTPEnabled;
    private String stpDownloadFormat;

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public Organization getLegalEntityOrganization() {
        // Throws NullPointerException when no legal entity is set.
        return legalEntity.getOrganization();
    }

    public int getSTPEnabled() {
        return stpEnabled;
    }

    public boolean isPrimeBrokerSTPEnabled() {
        return primeBrokerSTPEnabled;
    }

    public String getSTPDownloadFormat() {
        return stpDownloadFormat;
    }
}
