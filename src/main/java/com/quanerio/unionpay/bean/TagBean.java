package com.quanerio.unionpay.bean;

import java.io.Serializable;

/**
 * A label of a community post.
 */
public class TagBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tag_id;
    private String tag_name;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }
}
