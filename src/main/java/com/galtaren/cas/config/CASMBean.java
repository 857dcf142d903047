package com.galtaren.cas.config;

/**
 * CAS client settings.
 */
public interface CASMBean {

    /**
     * Read from IDC.CAS.Client.SSO.Enabled; false when the key is unset.
     */
    boolean isCasClientSSOEnabled();

    /**
     * URL of the CAS ticket resource; a token is deleted at this URL followed by "/" and the token.
     */
    String getCasServerUrl();
}
