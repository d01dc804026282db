package com.quanerio.unionpay.bean;

/**
 * An image of a news item or a question, by its file name on the image server.
 */
public class ImageBean {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
