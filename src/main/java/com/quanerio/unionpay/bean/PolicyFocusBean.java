/*
 * Holds five String values (news id, title, add date, image URL and info type) behind getters and
 * setters that only store and return them. info_type has no enforced set of values, and add_date
 * has no fixed format.
 */
package com.quanerio.unionpay.bean;

public class PolicyFocusBean {
    private String add_date;
    private String image_url;
    private String info_type;
    private String news_id;
    private String news_title;

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public String getInfo_type() {
        return info_type;
    }

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
