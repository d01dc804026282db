/*
 * Groups seven lists into one container. Six hold CommentListReportsBean and are split by news,
 * sns posts and reports across comment and favorite categories; one holds MyNewsBean. The class
 * only stores and returns the list references it is given; it does not merge, sort or filter them,
 * and any list never set stays null. Because the six comment and favorite lists share one element
 * type, each element carries fields for every kind, and readers must pick the relevant fields
 * themselves.
 */
package com.quanerio.unionpay.bean;

import java.util.List;

public class MyCommentBean {
    private List<CommentListReportsBean> listNewsComment;
    private List<CommentListReportsBean> listSnsComment;
    private List<CommentListReportsBean> listReportsComment;
    private List<CommentListReportsBean> listReportsFavorite;
    private List<CommentListReportsBean> listNewsFavorite;
    private List<CommentListReportsBean> listSnsPostsFavorite;
    /**
     * listNotif holds MyNewsBean rather than CommentListReportsBean, so it needs its own reading
     * code.
     */
    private List<MyNewsBean> listNotif;

    public List<CommentListReportsBean> getListReportsComment() {
        return listReportsComment;
    }

    public void setListReportsComment(List<CommentListReportsBean> listReportsComment) {
        this.listReportsComment = listReportsComment;
    }

    public List<CommentListReportsBean> getListSnsComment() {
        return listSnsComment;
    }

    public void setListSnsComment(List<CommentListReportsBean> listSnsComment) {
        this.listSnsComment = listSnsComment;
    }

    public List<CommentListReportsBean> getListNewsComment() {
        return listNewsComment;
    }

    public void setListNewsComment(List<CommentListReportsBean> listNewsComment) {
        this.listNewsComment = listNewsComment;
    }

    public List<CommentListReportsBean> getListNewsFavorite() {
        return listNewsFavorite;
    }

    public void setListNewsFavorite(List<CommentListReportsBean> listNewsFavorite) {
        this.listNewsFavorite = listNewsFavorite;
    }

    public List<CommentListReportsBean> getListReportsFavorite() {
        return listReportsFavorite;
    }

    public void setListReportsFavorite(List<CommentListReportsBean> listReportsFavorite) {
        this.listReportsFavorite = listReportsFavorite;
    }

    public List<MyNewsBean> getListNotif() {
        return listNotif;
    }

    public void setListNotif(List<MyNewsBean> listNotif) {
        this.listNotif = listNotif;
    }

    public List<CommentListReportsBean> getListSnsPostsFavorite() {
        return listSnsPostsFavorite;
    }

    public void setListSnsPostsFavorite(List<CommentListReportsBean> listSnsPostsFavorite) {
        this.listSnsPostsFavorite = listSnsPostsFavorite;
    }
}
