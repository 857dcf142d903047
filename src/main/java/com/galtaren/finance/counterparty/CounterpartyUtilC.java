package com.galtaren.finance.counterparty;

import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

public class CounterpartyUtilC {

    /**
     * The trading party that stands for the counterparty's legal entity in the organization, or null.
     */
    public static TradingParty getTradingParty(Counterparty cpty, Organization org) {
        // Also null when cpty is null, or when it is a trading party with no legal entity.
        LegalEntity le = getLegalEntity(cpty);
        return le == null ? null : le.getTradingParty(org);
    }

    /**
     * The trading party, in the organization, of the other side of the trade: the maker for the
     * taker's organization; for any other organization the taker, else the maker. Null when none.
     */
    public static TradingParty getTradingPartyForSTP(Trade trade, Organization org) {
        // Only single-leg FX trades have a taker and a maker here; every other trade gives null.
        if (!(trade instanceof FXSingleLeg)) {
            return null;
        }
        LegalEntity taker = getLegalEntity(((FXSingleLeg) trade).getCounterpartyA());
        LegalEntity maker = getLegalEntity(((FXSingleLeg) trade).getCounterpartyB());
        TradingParty tp = null;
        // The taker is skipped in its own organization, so that organization gets the maker's
        // trading party.
        if (taker != null && !org.isSameAs(taker.getOrganization())) {
            tp = taker.getTradingParty(org);
        }
        // Falls back to the maker when the taker has no trading party in org.
        if (tp == null && maker != null) {
            tp = maker.getTradingParty(org);
        }
        return tp;
    }

    /**
     * The download format set on the trading party, or null.
     */
    public static String getTradingPartySTPDownloadFormat(TradingParty tp) {
        return tp == null ? null : tp.getSTPDownloadFormat();
    }

    /**
     * The DirectFX_TradeDownloadFormat of the organization's download external system
     * (custom field DirectFX_DownloadExtSys), or null.
     */
    public static String getDownloadFormat(Organization org) {
        // Throws ClassCastException when either custom field holds another type; a missing field
        // gives null.
        Entity extSys = (Entity) org.getCustomFieldValue("DirectFX_DownloadExtSys");
        return extSys == null ? null : (String) extSys.getCustomFieldValue("DirectFX_TradeDownloadFormat");
    }

    private static LegalEntity getLegalEntity(Counterparty cpty) {
        // Null maps to null; a counterparty of any other type throws ClassCastException.
        return cpty instanceof TradingParty ? ((TradingParty) cpty).getLegalEntity() : (LegalEntity) cpty;
    }
}
