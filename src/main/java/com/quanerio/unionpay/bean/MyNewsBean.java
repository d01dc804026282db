/*
 * Holds two groups of String values in one object: the noti_* fields, and the msg_* fields plus
 * dest_user_id, dest_user_nickname and dest_user_image. It has plain getters and setters and no
 * logic. Nothing ties the groups together or checks that either one is filled, so a reader cannot
 * tell from this class which group an instance carries and must test fields for null itself. It is
 * the element type of listNotif in MyCommentBean.
 */
package com.quanerio.unionpay.bean;

public class MyNewsBean {

    private String noti_id;
    private String noti_title;
    private String noti_content;
    /**
     * noti_add_time and msg_add_time are unparsed text with no format fixed here.
     */
    private String noti_add_time;
    /**
     * The status and type fields are raw Strings with no allowed values defined here, so compare
     * them exactly against the producer's values.
     */
    private String noti_status;
    private String noti_type;
    private String msg_id;
    private String msg_content;
    private String msg_add_time;
    private String msg_type;
    /**
     * The dest_user_* fields are three separate Strings for one user per instance, and nothing
     * here keeps them consistent with each other.
     */
    private String dest_user_id;
    private String dest_user_nickname;
    private String dest_user_image;
    private String msg_status;

    public String getNoti_id() {
        return noti_id;
    }

    public void setNoti_id(String noti_id) {
        this.noti_id = noti_id;
    }

    public String getNoti_title() {
        return noti_title;
    }

    public void setNoti_title(String noti_title) {
        this.noti_title = noti_title;
    }

    public String getNoti_content() {
        return noti_content;
    }

    public void setNoti_content(String noti_content) {
        this.noti_content = noti_content;
    }

    public String getNoti_add_time() {
        return noti_add_time;
    }

    public void setNoti_add_time(String noti_add_time) {
        this.noti_add_time = noti_add_time;
    }

    public String getNoti_status() {
        return noti_status;
    }

    public void setNoti_status(String noti_status) {
        this.noti_status = noti_status;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_add_time() {
        return msg_add_time;
    }

    public void setMsg_add_time(String msg_add_time) {
        this.msg_add_time = msg_add_time;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getDest_user_id() {
        return dest_user_id;
    }

    public void setDest_user_id(String dest_user_id) {
        this.dest_user_id = dest_user_id;
    }

    public String getDest_user_nickname() {
        return dest_user_nickname;
    }

    public void setDest_user_nickname(String dest_user_nickname) {
        this.dest_user_nickname = dest_user_nickname;
    }

    public String getDest_user_image() {
        return dest_user_image;
    }

    public void setDest_user_image(String dest_user_image) {
        this.dest_user_image = dest_user_image;
    }

    public String getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(String msg_status) {
        this.msg_status = msg_status;
    }
}
