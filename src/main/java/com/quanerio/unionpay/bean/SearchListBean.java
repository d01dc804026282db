/*
 * Holds the results of one search by title, split by kind of hit: news items as PolicyBean,
 * reports as ReportBean, and community tags, community posts and users each as SearchHotKeysBean.
 * Each getter returns the stored list reference unchanged and each setter stores the given
 * reference, so a list that was never set reads back as null.
 */
package com.quanerio.unionpay.bean;

import java.util.List;

public class SearchListBean {
    private List<PolicyBean>          listNewsContentByTitle; // 新闻
    private List<ReportBean>          listReportsByTitle;     // 报告
    /**
     * Tags, posts and users all share the SearchHotKeysBean element type, so only the field a list
     * sits in tells which kind of hit it holds.
     */
    private List<SearchHotKeysBean>   listSnsTagsByTitle;     // 社区标签
    private List<SearchHotKeysBean>   listSnsPostsByTitle;    // 社区文章
    private List<SearchHotKeysBean>   listUserByTitle;        // 用户

    public List<PolicyBean> getListNewsContentByTitle() {
        return listNewsContentByTitle;
    }

    public void setListNewsContentByTitle(List<PolicyBean> listNewsContentByTitle) {
        this.listNewsContentByTitle = listNewsContentByTitle;
    }

    public List<ReportBean> getListReportsByTitle() {
        return listReportsByTitle;
    }

    public void setListReportsByTitle(List<ReportBean> listReportsByTitle) {
        this.listReportsByTitle = listReportsByTitle;
    }

    public List<SearchHotKeysBean> getListSnsTagsByTitle() {
        return listSnsTagsByTitle;
    }

    public void setListSnsTagsByTitle(List<SearchHotKeysBean> listSnsTagsByTitle) {
        this.listSnsTagsByTitle = listSnsTagsByTitle;
    }

    public List<SearchHotKeysBean> getListSnsPostsByTitle() {
        return listSnsPostsByTitle;
    }

    public void setListSnsPostsByTitle(List<SearchHotKeysBean> listSnsPostsByTitle) {
        this.listSnsPostsByTitle = listSnsPostsByTitle;
    }

    public List<SearchHotKeysBean> getListUserByTitle() {
        return listUserByTitle;
    }

    public void setListUserByTitle(List<SearchHotKeysBean> listUserByTitle) {
        this.listUserByTitle = listUserByTitle;
    }
}
