/*
 * Holds one record of news_* String values, the adding admin's id and name, support and comment
 * figures, and three nested lists of ImageBean, UserBean and CommentBean. Getters and setters only
 * read and assign, so no figure is computed from the lists. news_supports_times, countSupports and
 * the size of listNewsSupports are independent and can disagree unless the producer keeps them
 * equal. All counts and flags are Strings, and the class does not implement Serializable.
 */
package com.quanerio.unionpay.bean;

import java.util.List;

public class PolicyBean {
    private String news_id;
    private String news_title;
    private String news_content;
    private String news_add_date;
    private String news_province_id;
    /**
     * news_province_id and news_province_name are set separately and never checked against each
     * other.
     */
    private String news_province_name;
    private String add_admin_id;
    private String add_admin_name;
    private String news_department_name;
    /**
     * The read, attention, support and comment figures are all Strings. Check for null and format
     * before converting, since Integer.parseInt throws NumberFormatException on null or
     * non-numeric input.
     */
    private String news_attention_times;
    private String news_read_times;
    private String ifHaveSupports;
    /**
     * news_supports_times and countSupports are separate fields, and changing one does not update
     * the other.
     */
    private String news_supports_times;
    private String news_comments_times;
    private String countSupports;

    /**
     * The lists are null until set and are stored and returned by reference, so mutating a
     * returned list changes this bean's state.
     */
    private List<ImageBean> listNewsImages;
    private List<UserBean> listNewsSupports;
    /**
     * The element type here is CommentBean, while MyCommentBean's field of the same name,
     * listNewsComment, holds CommentListReportsBean, so the two lists cannot be assigned to one
     * another.
     */
    private List<CommentBean> listNewsComment;

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_content() {
        return news_content;
    }

    public void setNews_content(String news_content) {
        this.news_content = news_content;
    }

    public String getNews_add_date() {
        return news_add_date;
    }

    public void setNews_add_date(String news_add_date) {
        this.news_add_date = news_add_date;
    }

    public String getNews_province_id() {
        return news_province_id;
    }

    public void setNews_province_id(String news_province_id) {
        this.news_province_id = news_province_id;
    }

    public String getNews_province_name() {
        return news_province_name;
    }

    public void setNews_province_name(String news_province_name) {
        this.news_province_name = news_province_name;
    }

    public String getAdd_admin_id() {
        return add_admin_id;
    }

    public void setAdd_admin_id(String add_admin_id) {
        this.add_admin_id = add_admin_id;
    }

    public String getAdd_admin_name() {
        return add_admin_name;
    }

    public void setAdd_admin_name(String add_admin_name) {
        this.add_admin_name = add_admin_name;
    }

    public String getNews_department_name() {
        return news_department_name;
    }

    public void setNews_department_name(String news_department_name) {
        this.news_department_name = news_department_name;
    }

    public String getNews_read_times() {
        return news_read_times;
    }

    public void setNews_read_times(String news_read_times) {
        this.news_read_times = news_read_times;
    }

    public String getNews_attention_times() {
        return news_attention_times;
    }

    public void setNews_attention_times(String news_attention_times) {
        this.news_attention_times = news_attention_times;
    }

    public List<ImageBean> getListNewsImages() {
        return listNewsImages;
    }

    public void setListNewsImages(List<ImageBean> listNewsImages) {
        this.listNewsImages = listNewsImages;
    }

    public List<UserBean> getListNewsSupports() {
        return listNewsSupports;
    }

    public void setListNewsSupports(List<UserBean> listNewsSupports) {
        this.listNewsSupports = listNewsSupports;
    }

    public List<CommentBean> getListNewsComment() {
        return listNewsComment;
    }

    public void setListNewsComment(List<CommentBean> listNewsComment) {
        this.listNewsComment = listNewsComment;
    }

    /**
     * ifHaveSupports is free text, and nothing here defines which values mean yes or no.
     */
    public String getIfHaveSupports() {
        return ifHaveSupports;
    }

    public void setIfHaveSupports(String ifHaveSupports) {
        this.ifHaveSupports = ifHaveSupports;
    }

    public String getCountSupports() {
        return countSupports;
    }

    public void setCountSupports(String countSupports) {
        this.countSupports = countSupports;
    }

    public String getNews_supports_times() {
        return news_supports_times;
    }

    public void setNews_supports_times(String news_supports_times) {
        this.news_supports_times = news_supports_times;
    }

    public String getNews_comments_times() {
        return news_comments_times;
    }

    public void setNews_comments_times(String news_comments_times) {
        this.news_comments_times = news_comments_times;
    }
}
