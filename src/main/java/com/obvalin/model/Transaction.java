/*
 * Holds one wallet transaction as getter-only fields; amount and creation_datetime stay strings,
 * so callers must format and parse them.
 */
package com.obvalin.model;

/**
 * One wallet transaction; transaction_type 1 is a debit, any other value a credit.
 */
public class Transaction {

    private String reference_id;
    private String description;
    private String remarks;
    /**
     * An int code compared as a number; the class itself never maps it to debit or credit.
     */
    private int transaction_type;
    private String amount;
    private String creation_datetime;

    public String getReferenceId() {
        return reference_id;
    }

    public String getDescription() {
        return description;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getTransactionType() {
        return transaction_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreationDatetime() {
        return creation_datetime;
    }
}
