/*
 * Holds one record of report_* Strings, an author id, nickname and image, location text, three
 * flag strings and five nested lists of images, comments and supporting users. All accessors only
 * assign and return, so nothing here splits comments into official and non-official or checks that
 * the flags match the list contents; any such consistency comes from whoever fills the bean. The
 * class does not implement Serializable, and every field starts null.
 */
package com.quanerio.unionpay.bean;

import java.util.List;

public class QuestionReportBean {
    private String report_id;
    private String report_title;
    private String report_content;
    private String report_add_time;
    private String user_id;
    private String user_nickname;
    private String user_image;
    /**
     * report_address is free text independent of the latitude and longitude fields, and nothing
     * keeps them in agreement.
     */
    private String report_address;
    /**
     * Latitude and longitude are Strings, so parse them with Double.parseDouble before use. It
     * throws NullPointerException on null and NumberFormatException on malformed text.
     */
    private String report_latitude;
    private String report_longitude;
    /**
     * ifHaveOfficialComment is a separate String, not derived from listReportsOfficialComment, so
     * the two can disagree if set inconsistently.
     */
    private String ifHaveOfficialComment;
    private List<ImageBean> listReportsImage;
    /**
     * listReportsComment coexists with the official and non-official lists, and this class never
     * builds one from the others. A comment may therefore appear in none, one or several of them,
     * depending on what the producer sets.
     */
    private List<CommentBean> listReportsComment;
    private List<CommentBean> listReportsOfficialComment;
    private List<CommentBean> listReportsNoOfficialComment;
    /**
     * ifHaveComment and ifHaveSupports are stored as given, with no accepted values defined here.
     */
    private String ifHaveComment;
    private String ifHaveSupports;
    /**
     * Stored by reference and null until set, so check for null before iterating.
     */
    private List<UserBean> listReportsSupports;

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getReport_title() {
        return report_title;
    }

    public void setReport_title(String report_title) {
        this.report_title = report_title;
    }

    public String getReport_content() {
        return report_content;
    }

    public void setReport_content(String report_content) {
        this.report_content = report_content;
    }

    public String getReport_add_time() {
        return report_add_time;
    }

    public void setReport_add_time(String report_add_time) {
        this.report_add_time = report_add_time;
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

    public String getReport_address() {
        return report_address;
    }

    public void setReport_address(String report_address) {
        this.report_address = report_address;
    }

    public String getReport_latitude() {
        return report_latitude;
    }

    public void setReport_latitude(String report_latitude) {
        this.report_latitude = report_latitude;
    }

    public String getReport_longitude() {
        return report_longitude;
    }

    public void setReport_longitude(String report_longitude) {
        this.report_longitude = report_longitude;
    }

    public String getIfHaveOfficialComment() {
        return ifHaveOfficialComment;
    }

    public void setIfHaveOfficialComment(String ifHaveOfficialComment) {
        this.ifHaveOfficialComment = ifHaveOfficialComment;
    }

    public List<ImageBean> getListReportsImage() {
        return listReportsImage;
    }

    public void setListReportsImage(List<ImageBean> listReportsImage) {
        this.listReportsImage = listReportsImage;
    }

    public List<CommentBean> getListReportsComment() {
        return listReportsComment;
    }

    public void setListReportsComment(List<CommentBean> listReportsComment) {
        this.listReportsComment = listReportsComment;
    }

    public List<CommentBean> getListReportsOfficialComment() {
        return listReportsOfficialComment;
    }

    public void setListReportsOfficialComment(List<CommentBean> listReportsOfficialComment) {
        this.listReportsOfficialComment = listReportsOfficialComment;
    }

    public List<CommentBean> getListReportsNoOfficialComment() {
        return listReportsNoOfficialComment;
    }

    public void setListReportsNoOfficialComment(List<CommentBean> listReportsNoOfficialComment) {
        this.listReportsNoOfficialComment = listReportsNoOfficialComment;
    }

    public String getIfHaveComment() {
        return ifHaveComment;
    }

    public void setIfHaveComment(String ifHaveComment) {
        this.ifHaveComment = ifHaveComment;
    }

    public String getIfHaveSupports() {
        return ifHaveSupports;
    }

    public void setIfHaveSupports(String ifHaveSupports) {
        this.ifHaveSupports = ifHaveSupports;
    }

    public List<UserBean> getListReportsSupports() {
        return listReportsSupports;
    }

    public void setListReportsSupports(List<UserBean> listReportsSupports) {
        this.listReportsSupports = listReportsSupports;
    }
}
