/*
 * A Serializable holder for an image URL string and an add-time string, used as the element type
 * of the image list in AttentionCommunityListBean. Both values are stored and returned unchanged
 * and are null by default.
 */
package com.quanerio.unionpay.bean;

import java.io.Serializable;

public class CommunityImageBean implements Serializable {
    private static final long serialVersionUID = -3941483247454645350L;
    private String post_image_url;
    private String post_image_add_time;

    public String getPost_image_url() {
        return post_image_url;
    }

    public void setPost_image_url(String post_image_url) {
        this.post_image_url = post_image_url;
    }

    public String getPost_image_add_time() {
        return post_image_add_time;
    }

    public void setPost_image_add_time(String post_image_add_time) {
        this.post_image_add_time = post_image_add_time;
    }
}
