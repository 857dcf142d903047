/*
 * Reads the trade email settings through IdcMBeanC from one shared instance. The suppression flags
 * take the FI organization's short name as a key suffix, while the branding getters go through
 * get.
 */
package com.galtaren.is.common.email;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;

/**
 * Trade email settings (TradeEmail.properties). A branding key may be given for one organization by
 * appending "." and its short name; otherwise the plain key applies.
 */
public class TradeEmailMBean extends IdcMBeanC {

    private static final String SUPPRESS_REQUEST = "idc.SuppressTradeEmail.Request";

    private static final String SUPPRESS_REJECT = "idc.SuppressTradeEmail.Reject";

    private static final TradeEmailMBean instance = new TradeEmailMBean();

    protected TradeEmailMBean() {
        super("TradeEmail");
    }

    public static TradeEmailMBean getInstance() {
        return instance;
    }

    /**
     * Topic the email workflow messages are published on.
     */
    public String getEmailJmsTopic() {
        return getStringProperty("idc.TradeEmail.JmsTopic", "TradeEmail");
    }

    /**
     * True when the accepted-trade email suppression is set for this FI organization.
     */
    public boolean isRequestEmailSuppressedForFI(String fiOrg) {
        // This only checks that the key exists, so any value, even false, counts as suppressed;
        // getSuppressTradeEmailForFIOrg instead parses the value as a boolean.
        return getStringProperty(SUPPRESS_REQUEST + "." + fiOrg, null) != null;
    }

    /**
     * This has no fallback to the plain key, so the default must be read separately through
     * getSuppressTradeEmailDefault.
     */
    public boolean getSuppressTradeEmailForFIOrg(String fiOrg) {
        return getBooleanProperty(SUPPRESS_REQUEST + "." + fiOrg, false);
    }

    public boolean getSuppressTradeEmailDefault() {
        return getBooleanProperty(SUPPRESS_REQUEST, false);
    }

    public boolean isRejectEmailSuppressedForFI(String fiOrg) {
        return getBooleanProperty(SUPPRESS_REJECT + "." + fiOrg, false);
    }

    public String getBrandName(Organization org) {
        return get("idc.TradeEmail.Brand.Name", org);
    }

    public String getSupportMsg(Organization org) {
        return get("idc.TradeEmail.Brand.SupportMsg", org);
    }

    public String getCopyright(Organization org) {
        return get("idc.TradeEmail.Brand.Copyright", org);
    }

    public boolean isBackgroundImageEnabled(Organization org) {
        // Boolean.parseBoolean turns a missing key (null), or any text other than true in any
        // letter case, into false.
        return Boolean.parseBoolean(get("idc.TradeEmail.Brand.BackgroundImage.Enabled", org));
    }

    public String getBackgroundImageName(Organization org) {
        return get("idc.TradeEmail.Brand.BackgroundImage", org);
    }

    public boolean isLogoImageEnabled(Organization org) {
        return Boolean.parseBoolean(get("idc.TradeEmail.Brand.LogoImage.Enabled", org));
    }

    public String getLogoImageName(Organization org) {
        return get("idc.TradeEmail.Brand.LogoImage", org);
    }

    private String get(String key, Organization org) {
        String value = getStringProperty(key, null);
        // The plain value serves as the default of the suffixed key. For organization ABC,
        // idc.TradeEmail.Brand.Name.ABC wins when it is set, and idc.TradeEmail.Brand.Name applies
        // otherwise; a null organization skips the suffixed lookup.
        return org == null ? value : getStringProperty(key + "." + org.getShortName(), value);
    }
}
