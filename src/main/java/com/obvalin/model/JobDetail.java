/*
 * Holds one cash-on-delivery order's id, date and amount as strings, read only through getters;
 * the date is not parsed here.
 */
package com.obvalin.model;

/**
 * One cash-on-delivery order; job_date is "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
 */
public class JobDetail {

    private String unique_order_id;
    private String job_date;
    private String total_amount;

    public String getUniqueOrderId() {
        return unique_order_id;
    }

    public String getJobDate() {
        return job_date;
    }

    public String getTotalAmount() {
        return total_amount;
    }
}
