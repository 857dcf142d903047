/*
 * Singleton holding the CAS settings, read through the IdcMBeanC property getters under the name
 * CAS.
 */
package com.galtaren.cas.config;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * CAS client settings (CAS.properties).
 */
public class CASMBeanC extends IdcMBeanC implements CASMBean {

    private static final CASMBeanC instance = new CASMBeanC();

    protected CASMBeanC() {
        super("CAS");
    }

    public static CASMBeanC getInstance() {
        return instance;
    }

    public boolean isCasClientSSOEnabled() {
        return getBooleanProperty("IDC.CAS.Client.SSO.Enabled", false);
    }

    public String getCasServerUrl() {
        // With the property unset this returns null, and CASClient then builds its URL from that
        // null.
        return getStringProperty("IDC.CAS.Server.Url", null);
    }
}
