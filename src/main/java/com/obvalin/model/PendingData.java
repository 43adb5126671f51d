package com.obvalin.model;

import java.util.ArrayList;

/**
 * Cash-on-delivery orders whose cash the fleet still has to remit, and their total.
 */
public class PendingData {

    private ArrayList<JobDetail> job_details;
    private String overall_cod_pending_amount;

    public ArrayList<JobDetail> getJobDetails() {
        return job_details;
    }

    public String getOverallCodPendingAmount() {
        return overall_cod_pending_amount;
    }
}
