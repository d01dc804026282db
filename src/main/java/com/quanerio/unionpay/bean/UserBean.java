package com.quanerio.unionpay.bean;

import java.io.Serializable;

/**
 * A user in a list, such as those who support a post.
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String user_id;
    private String user_nickname;
    private String user_image;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_image() {
        return user_image;
    }
}
