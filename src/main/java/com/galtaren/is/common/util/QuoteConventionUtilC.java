package com.galtaren.is.common.util;

import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.is.common.mbean.ClientConfMBean;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;

/**
 * Gives the FX rate (quote) convention to use.
 */
public class QuoteConventionUtilC {
    private static final QuoteConventionUtilC INSTANCE = new QuoteConventionUtilC();

    public static QuoteConventionUtilC getInstance() {
        return INSTANCE;
    }

    /**
     * @return the convention that the client settings name as default, or null
     */
    public FXRateConventionC getDefault() {
        String name = ClientConfMBean.getInstance().getDefaultQuoteConvention();
        // The setting is read on each call. An unset name gives null without consulting the
        // reference data.
        return name == null ? null : ReferenceDataCacheC.getInstance().getEntity(FXRateConventionC.class, name);
    }

    /**
     * The reference data holds no convention per pair of organizations, so this is the default.
     */
    public FXRateConventionC getFXRateConvention(Organization customerOrg, Organization providerOrg) {
        // Both organizations are ignored, so either may be null.
        return getDefault();
    }
}
