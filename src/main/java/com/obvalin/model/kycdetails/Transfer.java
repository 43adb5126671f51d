package com.obvalin.model.kycdetails;

/**
 * One Stripe transfer of the fleet's history. itemType is the list's row type (data or the
 * load-more row), not server data.
 */
public class Transfer {

    private String job_id;
    private double amount;
    private String currency;
    private String creation_datetime;
    private int is_transfered;
    private String stripe_response;
    private int itemType;

    public String getJobId() {
        return job_id;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCreationDatetime() {
        return creation_datetime;
    }

    public boolean isTransfered() {
        return is_transfered == 1;
    }

    public String getStripeResponse() {
        return stripe_response;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
