package com.galtaren.model;

/** A named account id carried by a match event, e.g. "ClientTagID". */
public class AccountID {
    private String accountId;
    /**
     * accountId holds the name, such as "ClientTagID", and accountIdValue the value under that
     * name.
     */
    private String accountIdValue;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountIdValue() {
        return accountIdValue;
    }
}
