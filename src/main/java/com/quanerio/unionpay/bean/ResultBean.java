package com.quanerio.unionpay.bean;

/**
 * The results of a call that answers with one text.
 */
public class ResultBean {
    private String result;

    public String getResult() {
        return result;
    }
}
