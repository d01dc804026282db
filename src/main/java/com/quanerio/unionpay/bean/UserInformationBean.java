/*
 * Carries one user's account and community data: profile text, contact details, dates, score,
 * province, counts of fans, follows and posts, and flags about the user's relation to the viewer.
 * Every value, counts and flags included, is stored as a String, so any parsing happens in the
 * code that reads it. All getters return their field unchanged except the birthday getter, which
 * turns null into an empty string and swaps slashes for dashes.
 */
package com.quanerio.unionpay.bean;

public class UserInformationBean {
    /**
     * Nickname and user name are separate fields, and nothing here keeps them in step, so setting
     * one leaves the other as it was.
     */
    private String user_nickname;
    private String user_name;
    private String user_tel;
    private String user_image;
    private String user_gender;
    private String user_profession;
    private String user_province_name;
    /**
     * The validity marker is kept as raw text; no check or conversion of its value happens in this
     * bean.
     */
    private String user_ifvalid;
    private String user_email;
    private String user_birthday;
    /**
     * Registration and last-login dates are returned exactly as set, unlike the birthday, so they
     * may still contain slashes.
     */
    private String register_date;
    private String user_score;
    private String last_login_date;
    private String user_province_id;
    private String user_brifeinfo;
    private String user_address;
    /**
     * The counts are strings, so a missing or non-numeric value from the server reaches callers as
     * is and must be handled wherever it is parsed.
     */
    private String fansNum;
    private String attentsNum;
    private String postsNum;
    /**
     * These flags are kept as strings too; the bean gives no meaning to their values and does no
     * comparison on them.
     */
    private String isHaveAttent;
    private String isBlacklist;
    private String isHaveChatMsg;

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_profession() {
        return user_profession;
    }

    public void setUser_profession(String user_profession) {
        this.user_profession = user_profession;
    }

    public String getUser_province_name() {
        return user_province_name;
    }

    public void setUser_province_name(String user_province_name) {
        this.user_province_name = user_province_name;
    }

    public String getUser_ifvalid() {
        return user_ifvalid;
    }

    public void setUser_ifvalid(String user_ifvalid) {
        this.user_ifvalid = user_ifvalid;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    /**
     * Returns an empty string instead of null so callers can show or compare the value without a
     * null check; each slash becomes a dash, so a value shaped a/b/c reads back as a-b-c, and a
     * value that already uses dashes comes back unchanged.
     */
    public String getUser_birthday() {
        return user_birthday == null ? "" : user_birthday.replace("/", "-");
    }

    /**
     * Stores the raw value, slashes included; the conversion is redone on every read rather than
     * once here.
     */
    public void setUser_birthday(String user_birthday) {
        this.user_birthday = user_birthday;
    }

    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public String getUser_score() {
        return user_score;
    }

    public void setUser_score(String user_score) {
        this.user_score = user_score;
    }

    public String getLast_login_date() {
        return last_login_date;
    }

    public void setLast_login_date(String last_login_date) {
        this.last_login_date = last_login_date;
    }

    public String getUser_province_id() {
        return user_province_id;
    }

    public void setUser_province_id(String user_province_id) {
        this.user_province_id = user_province_id;
    }

    public String getUser_brifeinfo() {
        return user_brifeinfo;
    }

    public void setUser_brifeinfo(String user_brifeinfo) {
        this.user_brifeinfo = user_brifeinfo;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getAttentsNum() {
        return attentsNum;
    }

    public void setAttentsNum(String attentsNum) {
        this.attentsNum = attentsNum;
    }

    public String getPostsNum() {
        return postsNum;
    }

    public void setPostsNum(String postsNum) {
        this.postsNum = postsNum;
    }

    public String getIsHaveAttent() {
        return isHaveAttent;
    }

    public void setIsHaveAttent(String isHaveAttent) {
        this.isHaveAttent = isHaveAttent;
    }

    public String getIsBlacklist() {
        return isBlacklist;
    }

    public void setIsBlacklist(String isBlacklist) {
        this.isBlacklist = isBlacklist;
    }

    public String getIsHaveChatMsg() {
        return isHaveChatMsg;
    }

    public void setIsHaveChatMsg(String isHaveChatMsg) {
        this.isHaveChatMsg = isHaveChatMsg;
    }
}
