package com.quanerio.unionpay.bean;

/**
 * The results of a login or a registration: the failure text, or the session and the user.
 */
public class LoginBean {
    private String result;
    private String sessionId;
    private String user_nickname;
    private String user_image;
    private String user_id;

    public String getResult() {
        return result;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUser_id() {
        return user_id;
    }
}
