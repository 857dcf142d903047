package com.galtaren.is.common.email;

import com.galtaren.user.Contact;
import com.galtaren.user.Organization;

import java.util.Map;

public class ISEmailUtil {

    private static final ISEmailUtil instance = new ISEmailUtil();

    public static ISEmailUtil getInstance() {
        return instance;
    }

    /**
     * Puts the liquidity provider's name and its TradingSupport contact's email address into the email
     * content map (@LPName, @LPSupportEmail).
     */
    public void addLPContactInformation(Organization lpOrg, Map values) {
        values.put("@LPName", lpOrg.getShortName());
        // The short name must be exactly "TradingSupport". With several such contacts the last
        // address wins. With none, @LPSupportEmail is not put at all.
        for (Object obj : lpOrg.getContacts()) {
            Contact contact = (Contact) obj;
            if ("TradingSupport".equals(contact.getShortName())) {
                values.put("@LPSupportEmail", contact.getEmailAddress());
            }
        }
    }
}
