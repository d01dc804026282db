/*
 * Wraps one string, valid_code, read and written through a plain getter and setter.
 */
package com.quanerio.unionpay.bean;

public class ValidCodeBean {
    private String valid_code;

    public String getValid_code() {
        return valid_code;
    }

    public void setValid_code(String valid_code) {
        this.valid_code = valid_code;
    }
}
