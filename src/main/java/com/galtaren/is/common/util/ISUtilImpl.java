package com.galtaren.is.common.util;

import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.is.configuration.ISCommonConfigFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

/**
 * Common lookups of the IS: classifications (from the reference data, by short name), the
 * default user, e-mail address lists.
 */
public class ISUtilImpl {

    /** ISCommon setting naming (by short name) the user of work done without a user */
    public static final String DEFAULT_USER = "Idc.IS.DefaultUser";

    /**
     * Must stay above the constants below. Static fields initialize in text order, and
     * QTQ_ACCET_CLSF calls through INSTANCE. The constants are looked up once at class load, so
     * they are null if the reference data lacks them then.
     */
    private static final ISUtilImpl INSTANCE = new ISUtilImpl();

    /** trade classification of spot trades */
    public static final TradeClassification TRD_SPOT_CLSF = ReferenceDataCacheC.getInstance().getEntity(TradeClassificationC.class, "FXSpot");
    /** trade leg classification of spot legs */
    public static final TradeLegClassificationC TRDLEG_SPOT_CLSF = ReferenceDataCacheC.getInstance().getEntity(TradeLegClassificationC.class, "FXSpot");
    /** request classification of the quoted requests that trades create */
    public static final RequestClassification QTQ_ACCET_CLSF = INSTANCE.getRequestClassification("QUOTED");

    public static ISUtilImpl getInstance() {
        return INSTANCE;
    }

    /**
     * @param name short name of the classification, e.g. an order request type (LIMIT...) or QUOTED
     * @return the request classification, or null if the reference data has none of that name
     */
    public RequestClassification getRequestClassification(String name) {
        return ReferenceDataCacheC.getInstance().getEntity(RequestClassificationC.class, name);
    }

    /**
     * @return the user named by the ISCommon setting Idc.IS.DefaultUser, or null
     */
    public User getDefaultUser() {
        // The setting is read on each call, not cached here.
        String name = ISCommonConfigFactory.getISCommonMBean().getStringProperty(DEFAULT_USER, null);
        return name == null ? null : ReferenceDataCacheC.getInstance().getEntity(UserC.class, name);
    }

    /**
     * @return the address list with ';' separators turned into ','
     */
    public String replaceSemicolonDelimiter(String addresses) {
        // Example: "a;b;c" becomes "a,b,c".
        return addresses == null ? null : addresses.replace(';', ',');
    }
}
