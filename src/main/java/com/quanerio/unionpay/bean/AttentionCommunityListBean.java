/*
 * Carries one record of strings and nested lists between code that fills it through setters and
 * code that reads it through getters; no method computes, validates or converts anything. Every
 * flag and count, such as if_top or countSupports, is kept as a String, so any numeric or boolean
 * use needs the reader to parse it and to handle null or non-numeric text. The class is
 * Serializable, so serializing an instance writes its whole object graph, including each element
 * of its lists.
 */
package com.quanerio.unionpay.bean;

import java.io.Serializable;
import java.util.List;

public class AttentionCommunityListBean implements Serializable {
    /**
     * This fixed stream identifier must stay unchanged for instances serialized earlier to still
     * be read after compatible field edits. Changing it makes those streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4181707134187974152L;

    private String post_id;
    private String user_nickname;
    private String user_image;
    private String post_title;
    private String post_content;
    private String post_add_time;
    private String user_id;
    /**
     * Stored as text with no accepted values enforced here, so comparisons must match whatever
     * exact string the producer sets.
     */
    private String if_top;

    private String ifHaveSupports;
    private String ifHaveComment;
    /**
     * The counts are Strings, and Integer.parseInt throws on null or blank input, so guard before
     * converting.
     */
    private String countSupports;
    private String countComments;
    /**
     * These lists are null until their setters run, so an empty list and a never-set one differ;
     * check for null before iterating. When an instance is serialized, every element is written
     * too, so each element type must be serializable or writeObject throws
     * NotSerializableException.
     */
    private List<CommunityImageBean> listSnsPostsImages;
    private List<CommunityCommentBean> listSnsPostsComments;
    private List<UserBean> listSnsPostsSupports;
    private String user_name;
    private String user_province_name;
    private List<TagBean> listSnsPostTags;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are visible to
     * every holder of this bean.
     */
    public List<TagBean> getListSnsPostTags() {
        return listSnsPostTags;
    }

    public void setListSnsPostTags(List<TagBean> listSnsPostTags) {
        this.listSnsPostTags = listSnsPostTags;
    }
    public String getPost_id() {
        return post_id;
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

    public String getUser_province_name() {
        return user_province_name;
    }

    public void setUser_province_name(String user_province_name) {
        this.user_province_name = user_province_name;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getPost_add_time() {
        return post_add_time;
    }

    public void setPost_add_time(String post_add_time) {
        this.post_add_time = post_add_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIf_top() {
        return if_top;
    }

    public void setIf_top(String if_top) {
        this.if_top = if_top;
    }

    public String getIfHaveSupports() {
        return ifHaveSupports;
    }

    public void setIfHaveSupports(String ifHaveSupports) {
        this.ifHaveSupports = ifHaveSupports;
    }

    public String getIfHaveComment() {
        return ifHaveComment;
    }

    public void setIfHaveComment(String ifHaveComment) {
        this.ifHaveComment = ifHaveComment;
    }

    public String getCountSupports() {
        return countSupports;
    }

    public void setCountSupports(String countSupports) {
        this.countSupports = countSupports;
    }

    public String getCountComments() {
        return countComments;
    }

    public void setCountComments(String countComments) {
        this.countComments = countComments;
    }

    public List<CommunityImageBean> getListSnsPostsImages() {
        return listSnsPostsImages;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * through the getter.
     */
    public void setListSnsPostsImages(List<CommunityImageBean> listSnsPostsImages) {
        this.listSnsPostsImages = listSnsPostsImages;
    }

    public List<CommunityCommentBean> getListSnsPostsComments() {
        return listSnsPostsComments;
    }

    public void setListSnsPostsComments(List<CommunityCommentBean> listSnsPostsComments) {
        this.listSnsPostsComments = listSnsPostsComments;
    }

    public List<UserBean> getListSnsPostsSupports() {
        return listSnsPostsSupports;
    }

    public void setListSnsPostsSupports(List<UserBean> listSnsPostsSupports) {
        this.listSnsPostsSupports = listSnsPostsSupports;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
