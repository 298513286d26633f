/*
 * Holds a bound card as parsed. bank_id, bank_name and card_no have accessors, while owner is read
 * but not exposed.
 */
package me.evtatia.app.model;

/**
 * A bank card bound for withdrawals; bank_id is what a withdrawal names.
 */
public class BankAccount {

    private String bank_id;
    private String bank_name;
    private String card_no;
    private String owner;

    public String getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getCard_no() {
        return card_no;
    }
}
