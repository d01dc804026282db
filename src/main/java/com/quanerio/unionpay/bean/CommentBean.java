/*
 * A comment as six string fields with getters only. The fields are private and have no setters or
 * constructor, so they can only be filled by reflection. Any getter may return null, and
 * CommentTextAdapter turns a null nickname into "".
 */
package com.quanerio.unionpay.bean;

/**
 * A comment on a news item or a question.
 */
public class CommentBean {
    private String comment_id;
    private String comment_content;
    private String comment_add_time;
    private String user_id;
    private String user_nickname;
    private String user_image;

    public String getComment_id() {
        return comment_id;
    }

    public String getComment_content() {
        return comment_content;
    }

    public String getComment_add_time() {
        return comment_add_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_image() {
        return user_image;
    }
}
