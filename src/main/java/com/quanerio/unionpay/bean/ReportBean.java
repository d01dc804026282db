package com.quanerio.unionpay.bean;

/**
 * A question found by a search, or the reply to a new post.
 */
public class ReportBean {
    private String report_id;
    private String report_title;

    public String getReport_id() {
        return report_id;
    }

    public String getReport_title() {
        return report_title;
    }
}
