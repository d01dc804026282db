package com.quanerio.unionpay.bean;

/**
 * A user in a follow or fans list; ifHaveAttent is "1" when the current user follows him.
 */
public class MyAttentionBean {
    private String user_id;
    private String ifHaveAttent;
    private String user_nickname;
    private String user_image;

    public String getUser_id() {
        return user_id;
    }

    public String getIfHaveAttent() {
        return ifHaveAttent;
    }

    public void setIfHaveAttent(String ifHaveAttent) {
        this.ifHaveAttent = ifHaveAttent;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_image() {
        return user_image;
    }
}
