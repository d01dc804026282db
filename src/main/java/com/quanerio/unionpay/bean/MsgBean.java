package com.quanerio.unionpay.bean;

/**
 * A chat message; msg_type "1" is one the current user sent.
 */
public class MsgBean {
    private String msg_type;
    private String msg_content;
    private String msg_add_time;

    public String getMsg_type() {
        return msg_type;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getMsg_add_time() {
        return msg_add_time;
    }
}
