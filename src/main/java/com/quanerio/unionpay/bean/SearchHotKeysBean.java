package com.quanerio.unionpay.bean;

/**
 * A hot search key, or a user, label or post found by a search.
 */
public class SearchHotKeysBean {
    private String key_name;
    private String user_id;
    private String user_nickname;
    private String tag_name;
    private String post_id;
    private String post_title;

    public String getKey_name() {
        return key_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getPost_title() {
        return post_title;
    }
}
