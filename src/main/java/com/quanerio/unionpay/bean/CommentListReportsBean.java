/*
 * Holds one row of string values that mixes comment, news, post and report fields with an author
 * id, nickname and image and two count values. It is a plain mutable holder: setters store the
 * given string and getters return it, with no validation, defaulting or conversion. Unlike
 * AttentionCommunityListBean, it does not implement Serializable and has no list fields. The same
 * type is the element of six lists in MyCommentBean, and any field left unset reads as null.
 */
package com.quanerio.unionpay.bean;

public class CommentListReportsBean {
    private String comment_add_time;
    private String comment_id;
    /**
     * Holds one String exactly as given; this class does no splitting or parsing of it.
     */
    private String comment_superid_list;
    private String comment_content;
    private String report_id;
    /**
     * comment_type is free text with no allowed values checked, so callers branching on it must
     * compare exact strings.
     */
    private String comment_type;
    private String news_id;
    private String post_id;
    private String news_add_date;
    private String user_id;
    private String user_nickname;
    private String user_image;
    /**
     * All time and date fields are opaque Strings with no format fixed here, so sorting or date
     * arithmetic needs explicit parsing by the caller.
     */
    private String report_add_time;
    private String post_add_time;

    private String news_title;
    private String report_title;
    private String post_title;
    /**
     * The name countComment is singular and differs from countComments in
     * AttentionCommunityListBean, so code copying between the two must map the names by hand.
     */
    private String countSupports;
    private String countComment;


    /**
     * The getter and setter pairs do nothing beyond read and assign, so a null passed to a setter
     * is stored and later returned as null.
     */
    public String getComment_add_time() {
        return comment_add_time;
    }

    public void setComment_add_time(String comment_add_time) {
        this.comment_add_time = comment_add_time;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment_superid_list() {
        return comment_superid_list;
    }

    public void setComment_superid_list(String comment_superid_list) {
        this.comment_superid_list = comment_superid_list;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getComment_type() {
        return comment_type;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getNews_add_date() {
        return news_add_date;
    }

    public void setNews_add_date(String news_add_date) {
        this.news_add_date = news_add_date;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getReport_add_time() {
        return report_add_time;
    }

    public void setReport_add_time(String report_add_time) {
        this.report_add_time = report_add_time;
    }

    public String getPost_add_time() {
        return post_add_time;
    }

    public void setPost_add_time(String post_add_time) {
        this.post_add_time = post_add_time;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getReport_title() {
        return report_title;
    }

    public void setReport_title(String report_title) {
        this.report_title = report_title;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getCountSupports() {
        return countSupports;
    }

    public void setCountSupports(String countSupports) {
        this.countSupports = countSupports;
    }

    public String getCountComment() {
        return countComment;
    }

    public void setCountComment(String countComment) {
        this.countComment = countComment;
    }
}
