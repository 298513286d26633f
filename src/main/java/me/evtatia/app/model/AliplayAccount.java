/*
 * Holds the withdrawal account and its owner as parsed; only account has an accessor.
 */
package me.evtatia.app.model;

/**
 * The Alipay account bound for withdrawals.
 */
public class AliplayAccount {

    private String account;
    private String owner;

    public String getAccount() {
        return account;
    }
}
